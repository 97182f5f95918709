/*
 * Shared constants: panel visibility and cache expiry choices, the API base URL, and patterns for
 * Figma file keys and URLs.
 */
package app.figma.server;

import java.util.regex.Pattern;

public interface Constants {
    enum DesignPanelVisibility {
        ALL_PROJECTS,
        SELECTED_PROJECTS
    }

    enum CacheExpirationPolicy {
        EXPIRE_AFTER_WRITE,
        EXPIRE_AFTER_READ
    }

    final String FIGMA_API_URL = "https://api.norbenix.com";

    final Pattern FIGMA_KEY_REGEXP = Pattern.compile("[0-9a-zA-Z]{22,128}");
    /**
     * Group 3 captures the file key; in the branch pattern, group 3 captures the branch key.
     */
    final Pattern FIGMA_URL_REGEXP = Pattern.compile("https://([w.-]+.)?figma.com/(file|proto)/([0-9a-zA-Z]{22,128})(?:/.*)?$");
    final Pattern FIGMA_BRANCH_URL_REGEXP = Pattern.compile("https://([w.-]+.)?figma.com/(file|proto)/[0-9a-zA-Z]{22,128}(?:/.*)?/branch/([0-9a-zA-Z]{22,128})(?:/.*)?$");
}
