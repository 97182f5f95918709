/* Stand-in for the host's API (atlassian-cache): only the members this plugin calls. */
package com.atlassian.cache;

import java.util.concurrent.TimeUnit;

public class CacheSettingsBuilder {
    private Integer maxEntries;
    private Long expireAfterWrite;
    private Long expireAfterAccess;

    /** Here every cache is local and remote alike: one node. */
    public CacheSettingsBuilder remote() {
        return this;
    }

    public CacheSettingsBuilder maxEntries(final int maxEntries) {
        this.maxEntries = maxEntries;
        return this;
    }

    public CacheSettingsBuilder expireAfterWrite(final long duration, final TimeUnit unit) {
        expireAfterWrite = unit.toMillis(duration);
        return this;
    }

    public CacheSettingsBuilder expireAfterAccess(final long duration, final TimeUnit unit) {
        expireAfterAccess = unit.toMillis(duration);
        return this;
    }

    public CacheSettings build() {
        return new CacheSettings(maxEntries, expireAfterWrite, expireAfterAccess);
    }
}
