/* Stand-in for the wiki host's API: only the members this plugin calls. */
package com.atlassian.confluence.user;

import com.atlassian.sal.api.user.UserKey;
import com.atlassian.user.User;

/** A signed-in wiki user. */
public class ConfluenceUser implements User {
    private final UserKey key;
    private final String name;

    public ConfluenceUser(final String key, final String name) {
        this.key = new UserKey(key);
        this.name = name;
    }

    public UserKey getKey() {
        return key;
    }

    @Override
    public String getName() {
        return name;
    }
}
