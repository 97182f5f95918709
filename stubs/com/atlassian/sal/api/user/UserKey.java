/* Stand-in for the host's API (SAL): only the members this plugin calls. */
package com.atlassian.sal.api.user;

/** The stable key of a user. */
public final class UserKey {
    private final String value;

    public UserKey(final String value) {
        this.value = value;
    }

    public String getStringValue() {
        return value;
    }
}
