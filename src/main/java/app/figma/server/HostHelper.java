/*
 * Abstracts the host product: base URL, current user, a random generator, global and per-entity
 * read or edit permission checks, and whether the host is Jira or Confluence.
 */
package app.figma.server;

import app.figma.server.api.v100000000.dto.UserDTO;

import java.security.SecureRandom;

public interface HostHelper {
    String getBaseURL();

    UserDTO getUser();

    SecureRandom getRandomGenerator();

    boolean hasGlobalPermission(HostPermission permission);

    boolean hasEntityReadPermission(String context);

    boolean hasEntityEditPermission(String context);

    ApplicationNames getApplicationName();

    enum HostPermission {
        ADMINISTER,
        SYSTEM_ADMIN
    }

    enum ApplicationNames {
        JIRA,
        CONFLUENCE
    }
}
