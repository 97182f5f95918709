/*
 * Stand-in for the host's CacheManager: named caches, each with its loader, handed on to Guava's
 * cache; maxEntries, expireAfterWrite and expireAfterAccess of the settings hold.
 */
package host;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheLoader;
import com.atlassian.cache.CacheManager;
import com.atlassian.cache.CacheSettings;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class GuavaCacheManager implements CacheManager {

    private final Map<String, GuavaCache<?, ?>> caches = new ConcurrentHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <K, V> Cache<K, V> getCache(final String name, final CacheLoader<K, V> loader, final CacheSettings settings) {
        return (Cache<K, V>) caches.computeIfAbsent(name, ignored -> new GuavaCache<>(loader, settings));
    }

    @Override
    public void flushCaches() {
        // Every cache is cleared here, whatever its settings, whereas the host's manager leaves
        // caches built as unflushable untouched.
        caches.values().forEach(cache -> cache.cache.invalidateAll());
    }

    private static final class GuavaCache<K, V> implements Cache<K, V> {
        private final LoadingCache<K, V> cache;

        GuavaCache(final CacheLoader<K, V> loader, final CacheSettings settings) {
            final CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder();
            if (null != settings.getMaxEntries()) {
                builder.maximumSize(settings.getMaxEntries());
            }
            if (null != settings.getExpireAfterWrite(TimeUnit.MILLISECONDS)) {
                builder.expireAfterWrite(settings.getExpireAfterWrite(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS);
            }
            if (null != settings.getExpireAfterAccess(TimeUnit.MILLISECONDS)) {
                builder.expireAfterAccess(settings.getExpireAfterAccess(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS);
            }
            cache = builder.build(com.google.common.cache.CacheLoader.from(loader::load));
        }

        @Override
        public V get(final K key) {
            return cache.getUnchecked(key);
        }

        @Override
        public boolean containsKey(final K key) {
            return cache.asMap().containsKey(key);
        }

        @Override
        public void remove(final K key) {
            cache.invalidate(key);
        }
    }
}
