/* Stand-in for the wiki host's API: only the members this plugin calls. */
package com.atlassian.confluence.user;

import com.atlassian.sal.api.user.UserKey;
import com.atlassian.user.User;

/** A signed-in wiki user. */
public class ConfluenceUser implements User {
    private final UserKey key;

    public ConfluenceUser(final String key) {
        this.key = new UserKey(key);
    }

    public UserKey getKey() {
        return key;
    }
}
