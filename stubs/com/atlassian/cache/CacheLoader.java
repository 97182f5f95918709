/* Stand-in for the host's API (atlassian-cache): only the members this plugin calls. */
package com.atlassian.cache;

import javax.annotation.Nonnull;

public interface CacheLoader<K, V> {
    @Nonnull
    V load(@Nonnull K key);
}
