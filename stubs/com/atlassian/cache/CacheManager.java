/* Stand-in for the host's API (atlassian-cache): only the members this plugin calls. */
package com.atlassian.cache;

public interface CacheManager {
    <K, V> Cache<K, V> getCache(String name, CacheLoader<K, V> loader, CacheSettings settings);

    void flushCaches();
}
