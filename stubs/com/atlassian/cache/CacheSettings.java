/* Stand-in for the host's API (atlassian-cache): only the members this plugin calls. */
package com.atlassian.cache;

import java.util.concurrent.TimeUnit;

/** What CacheSettingsBuilder built; null where a value was not set. */
public class CacheSettings {
    private final Integer maxEntries;
    private final Long expireAfterWriteMillis;
    private final Long expireAfterAccessMillis;

    CacheSettings(final Integer maxEntries, final Long expireAfterWrite, final Long expireAfterAccess) {
        this.maxEntries = maxEntries;
        this.expireAfterWriteMillis = expireAfterWrite;
        this.expireAfterAccessMillis = expireAfterAccess;
    }

    public Integer getMaxEntries() {
        return maxEntries;
    }

    public Long getExpireAfterWrite(final TimeUnit unit) {
        return null != expireAfterWriteMillis ? unit.convert(expireAfterWriteMillis, TimeUnit.MILLISECONDS) : null;
    }

    public Long getExpireAfterAccess(final TimeUnit unit) {
        return null != expireAfterAccessMillis ? unit.convert(expireAfterAccessMillis, TimeUnit.MILLISECONDS) : null;
    }
}
