/*
 * Puts a remote cache in front of the plain repository for three reads: by id, the first row, and
 * the full list. Each public read builds a CacheKey that names the method and its argument. On a
 * miss, the cache calls the loader, which decodes the key and calls the matching protected
 * overload with fromCache false. That overload goes straight to the database, so a load never
 * re-enters the cache. Every result is wrapped in Option, so a row that does not exist is still
 * stored as an entry whose value is null.
 */
package app.figma.server.api.v100000000.repositories;

import app.figma.server.entities.SerializableEntity;
import app.figma.server.helpers.CacheKey;
import app.figma.server.helpers.Option;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheLoader;
import com.atlassian.cache.CacheManager;
import com.atlassian.cache.CacheSettingsBuilder;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import net.java.ao.Query;

/**
 * Serves findById, findOne of the first row and findAll through a remote cache. Nothing here
 * removes entries, so a read can return data up to five minutes old.
 */
public abstract class AbstractCachedRepository<T extends SerializableEntity> extends AbstractRepository<T> {
    /**
     * Keyed by method name plus arguments; the value is an Option whose content is an entity, an
     * entity array or null.
     */
    private final Cache<CacheKey<CachedMethods>, Option<?>> cache;

    /**
     * Each constant's name is written into the key and read back by the loader with valueOf to
     * choose the database call.
     */
    enum CachedMethods {
        findById,
        findOne,
        findAll,
        getCount
    }

    AbstractCachedRepository(final Class<T> type,
                             final ActiveObjects activeObjects,
                             final CacheManager cacheManager) {
        super(type, activeObjects);

        // The cache name comes from the concrete repository's canonical class name, so each
        // subclass keeps its own cache.
        cache = cacheManager.getCache(
                String.format(getClass().getCanonicalName(), type.getCanonicalName()),
                getCacheLoader(),
                new CacheSettingsBuilder()
                        .remote()
                        .expireAfterWrite(5, TimeUnit.MINUTES)
                        .build()
        );
    }

    @Override
    public T findById(final int id) {
        return findById(id, true);
    }

    /**
     * With fromCache true the read goes through the cache; with false it hits the database
     * directly, which is the path the loader uses.
     */
    protected T findById(final int id,
                         final boolean fromCache) {
        if (fromCache) {
            final Option<?> result
                    = cache.get(
                    CacheKey.<CachedMethods>builder()
                            .key("method", CachedMethods.findById.name())
                            .key("id", String.valueOf(id))
                            .parameter("id", String.valueOf(id))
                            .build());

            // A missing row comes back as an Option holding null, so null is returned in that case
            // too.
            return result != null ? (T) result.getValue() : null;
        } else {
            return super.findById(id);
        }
    }

    @Override
    public T findOne(final Query query) {
        // Only the first stored row is cached; a query with a condition, order or offset is read
        // from the database.
        final boolean isFirstRow = null == query.getWhereClause() && null == query.getOrderClause() && query.getOffset() <= 0;
        return isFirstRow ? findOne(true) : super.findOne(query);
    }

    /**
     * The key holds only the method name, so each repository caches a single entry: the first row
     * of an unfiltered select.
     */
    protected T findOne(final boolean fromCache) {
        if (fromCache) {
            final Option<?> result
                    = cache.get(CacheKey.<CachedMethods>builder()
                                        .key("method", CachedMethods.findOne.name())
                                        .build());

            return result != null ? (T) result.getValue() : null;
        } else {
            // The base findOne adds limit(1) and returns null when the table is empty.
            return super.findOne(Query.select());
        }
    }

    @Override
    public List<T> findAll() {
        return findAll(true);
    }

    protected List<T> findAll(final boolean fromCache) {
        if (fromCache) {
            final Option<?> result
                    = cache.get(CacheKey.<CachedMethods>builder()
                                        .key("method", CachedMethods.findAll.name())
                                        .build());

            // The cast holds because T erases to SerializableEntity, the array type the loader
            // builds; wrapping it in a new ArrayList gives each caller its own list instead of the
            // cached array.
            return result != null ? Lists.newArrayList((T[]) result.getValue()) : null;
        } else {
            return super.findAll();
        }
    }

    /**
     * Each concrete repository must supply the cleanup of dependent rows that runs before a
     * delete.
     */
    @Override
    protected abstract void deleteConstraints(T entity);

    /**
     * The cache calls this loader only on a miss; each branch returns the uncached result for the
     * method named in the key.
     */
    private CacheLoader<CacheKey<CachedMethods>, Option<?>> getCacheLoader() {
        // The anonymous loader uses this reference to reach the protected uncached overloads.
        final AbstractCachedRepository<T> repository = this;
        return new CacheLoader<CacheKey<CachedMethods>, Option<?>>() {
            @Override
            @Nonnull
            public Option<?> load(@Nonnull final CacheKey<CachedMethods> cacheKey) {
                // An unknown method name from valueOf, or a bad id that makes parseInt throw
                // NumberFormatException (itself an IllegalArgumentException), yields an empty
                // Option rather than an error.
                try {
                    final CachedMethods method
                            = CachedMethods.valueOf(cacheKey.getParameters().get("method"));

                    switch (method) {
                        case findById:
                            // The id was stored in the key as text, so it is parsed back to an int
                            // here.
                            final int id = Integer.parseInt(cacheKey.getParameters().get("id"));
                            return new Option<>(repository.findById(id, false));

                        case findOne:
                            return new Option<>(repository.findOne(false));

                        case findAll:
                            // The list is stored as an array, which findAll later turns back into
                            // a list.
                            return new Option<>(repository.findAll(false).toArray(new SerializableEntity[0]));

                        // getCount has no branch here, so a key naming it loads as an empty
                        // Option.
                        default:
                            return new Option<>(null);
                    }
                } catch (IllegalArgumentException ignored) {
                    return new Option<>(null);
                }
            }
        };
    }
}
