/* Stand-in for the host's API (atlassian-cache): only the members this plugin calls. */
package com.atlassian.cache;

public interface Cache<K, V> {
    /** The value, loaded by the cache's loader on a miss. */
    V get(K key);

    boolean containsKey(K key);

    void remove(K key);
}
