/* Stand-in for the wiki host's API: only the members this plugin calls. */
package com.atlassian.confluence.security;

import com.atlassian.user.User;

public interface PermissionManager {
    /** The target of a global, application-wide permission check. */
    Object TARGET_APPLICATION = new Object();

    boolean hasPermission(User user, Permission permission, Object target);
}
