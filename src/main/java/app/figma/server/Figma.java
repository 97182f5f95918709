/*
 * Fronts Figma API calls with an optional shared cache. Each public method packs a method tag, the
 * token and its lookup values into a CacheKey, and fetch either reads it through the cache or,
 * while no cache exists, runs the loader directly. The loader reads those values back, opens a
 * FigmaService for the token and turns failures into an empty Option. The cache is built only when
 * an AOReadyEvent arrives, which needs afterPropertiesSet to have registered this bean with the
 * event publisher first; until then, or when settings are off or fail, every call reaches the API.
 */
package app.figma.server;

import app.figma.server.api.v100000000.dto.FigmaMetadataDTO;
import app.figma.server.api.v100000000.dto.FigmaUserDTO;
import app.figma.server.api.v100000000.dto.FigmaVersionDTO;
import app.figma.server.api.v100000000.services.CacheSettingsService;
import app.figma.server.entities.CacheSettings;
import app.figma.server.events.AOReadyEvent;
import app.figma.server.helpers.CacheKey;
import app.figma.server.helpers.Option;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheLoader;
import com.atlassian.cache.CacheManager;
import com.atlassian.cache.CacheSettingsBuilder;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.lifecycle.LifecycleAware;
import com.norbenix.api.dto.ImagesFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import net.java.ao.Query;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class Figma implements LifecycleAware, InitializingBean, DisposableBean {
    private Cache<CacheKey<CachedMethods>, Option<?>> cache = null;

    private final CacheManager cacheManager;
    private final CacheSettingsService cacheSettingsService;
    private final EventPublisher eventPublisher;

    /**
     * Tags which remote call a key stands for; the loader switches on this tag, so each constant
     * added here needs a matching case there.
     */
    private enum CachedMethods {
        USER,
        VALIDATE,
        LATESTVERSION, VERSION, VERSIONS,
        METADATA, IMAGEURLS
    }

    @Autowired
    Figma(@ComponentImport CacheManager cacheManager, CacheSettingsService cacheSettingsService, @ComponentImport EventPublisher eventPublisher) {
        this.cacheManager = cacheManager;
        this.cacheSettingsService = cacheSettingsService;
        this.eventPublisher = eventPublisher;
    }

    /**
     * Always passes forceRefresh as true, so with a cache present the user entry is removed and
     * reloaded on every call.
     */
    public FigmaUserDTO user(String token) {
        CacheKey<CachedMethods> cacheKey = CacheKey.<CachedMethods>builder()
                .method(CachedMethods.USER)
                .parameter("token", token)
                .key("token", token)
                .build();
        return fetch(cacheKey, true);
    }

    public boolean validate(String token, String key, boolean forceRefresh) {
        CacheKey<CachedMethods> cacheKey = CacheKey.<CachedMethods>builder()
                .method(CachedMethods.VALIDATE)
                .key("key", key).key("token", token)
                .build();
        // Boolean.TRUE.equals turns a null result, from an absent entry or a failed load, into
        // false.
        return Boolean.TRUE.equals(fetch(cacheKey, forceRefresh));
    }

    public FigmaVersionDTO latestVersion(String token, String key, boolean forceRefresh) {
        CacheKey<CachedMethods> cacheKey = CacheKey.<CachedMethods>builder()
                .method(CachedMethods.LATESTVERSION)
                .parameter("token", token)
                .key("key", key)
                .key("token", token)
                .build();
        return fetch(cacheKey, forceRefresh);
    }

    public FigmaVersionDTO version(String token, String version, String key, boolean forceRefresh) {
        CacheKey<CachedMethods> cacheKey = CacheKey.<CachedMethods>builder()
                .method(CachedMethods.VERSION)
                .parameter("token", token)
                .key("id", version)
                .key("key", key)
                .key("token", token)
                .build();
        return fetch(cacheKey, forceRefresh);
    }

    public List<FigmaVersionDTO> versions(String token, String key, boolean forceRefresh) {
        // The shorter overloads pass null for each omitted filter, ending at the six-argument
        // form, which puts every filter into the key.
        return versions(token, key, null, forceRefresh);
    }

    public List<FigmaVersionDTO> versions(String token, String key, String after, boolean forceRefresh) {
        return versions(token, key, after, null, forceRefresh);
    }

    public List<FigmaVersionDTO> versions(String token, String key, String after, String before, boolean forceRefresh) {
        return versions(token, key, after, before, null, forceRefresh);
    }

    public List<FigmaVersionDTO> versions(String token, String key, String after, String before, String limit, boolean forceRefresh) {
        CacheKey<CachedMethods> cacheKey = CacheKey.<CachedMethods>builder()
                .method(CachedMethods.VERSIONS)
                .parameter("token", token)
                .key("key", key)
                .key("after", after)
                .key("before", before)
                .key("limit", limit)
                .key("token", token)
                .build();
        return fetch(cacheKey, forceRefresh);
    }

    public FigmaMetadataDTO metadata(String token, String key, boolean forceRefresh) {
        // Defaults to node "0:1", the same root node the loader falls back to.
        return metadata(token, key, "0:1", forceRefresh);
    }

    public FigmaMetadataDTO metadata(String token, String key, String nodeId, boolean forceRefresh) {
        return metadata(token, key, nodeId, null, forceRefresh);
    }

    public FigmaMetadataDTO metadata(String token, String key, String nodeId, String revision, boolean forceRefresh) {
        CacheKey<CachedMethods> cacheKey = CacheKey.<CachedMethods>builder()
                .method(CachedMethods.METADATA)
                .parameter("token", token)
                .key("key", key)
                .key("nodeId", nodeId)
                .key("revision", revision)
                .key("token", token)
                .build();
        return fetch(cacheKey, forceRefresh);
    }

    /**
     * Returns the single URL for the requested node, not the whole map; a null format throws
     * NullPointerException at format.name() before any lookup.
     */
    public String imageUrls(String token, String key, String nodeId, String revision, String scale, ImagesFormat format, boolean forceRefresh) {
        CacheKey<CachedMethods> cacheKey = CacheKey.<CachedMethods>builder()
                .method(CachedMethods.IMAGEURLS)
                .parameter("token", token)
                .key("key", key)
                .key("nodeId", nodeId)
                .key("revision", revision)
                .key("scale", scale)
                .key("format", format.name())
                .key("token", token)
                .build();
        return fetch(cacheKey, forceRefresh);
    }

    /**
     * The unchecked cast trusts that the loader stored the type each caller expects for its method
     * tag, for example a Boolean for VALIDATE; a mismatch only fails as a ClassCastException in
     * the caller.
     */
    @SuppressWarnings("unchecked")
    private <T> T fetch(CacheKey<CachedMethods> cacheKey, boolean forceRefresh) {
        if (null != cache) {
            if (forceRefresh) {
                // Removing the entry before get makes the cache run the loader again, so a forced
                // refresh never returns the old value.
                cache.remove(cacheKey);
            }
            Option<?> result = cache.get(cacheKey);
            return null != result ? (T) result.getValue() : null;
        }
        // Load directly; cache is unavailable
        Option<?> result = getCacheLoader().load(cacheKey);
        return (T) result.getValue();
    }

    private CacheLoader<CacheKey<CachedMethods>, Option<?>> getCacheLoader() {
        // The loader holds no state, so a new instance per call behaves the same as a shared one.
        return new CacheLoader<CacheKey<CachedMethods>, Option<?>>() {
            @Override
            @Nonnull
            public Option<?> load(@Nonnull CacheKey<CachedMethods> cacheKey) {
                try {
                    CachedMethods method = cacheKey.getMethod();
                    Map<String, String> params = cacheKey.getParameters();
                    String token = params.getOrDefault("token", null);
                    // A missing token throws IllegalArgumentException, which the outer catch
                    // swallows, so the load yields an empty Option.
                    if (null == token) {
                        throw new IllegalArgumentException("Token parameter is required");
                    }
                    // A new client is built on each load, bound to the token from the key.
                    FigmaService figmaService = new FigmaService(token);
                    switch (method) {
                        case USER:
                            try {
                                // Any failure fetching the user yields an empty Option rather than
                                // an exception.
                                return new Option<>(figmaService.getUser());
                            } catch (Exception ignored) {
                                return new Option<>(null);
                            }
                        case VALIDATE:
                            try {
                                String key = params.getOrDefault("key", null);
                                if (null == key) {
                                    // Throwing here only routes a missing key into the catch
                                    // below, which returns the case's empty or false result.
                                    throw new IOException();
                                }
                                FigmaMetadataDTO metadata = figmaService.getMetadata(key);
                                // Validation succeeds when metadata comes back non-null;
                                // getMetadata itself returns null on read failures, so those count
                                // as invalid.
                                return new Option<>(null != metadata);
                            } catch (Exception ignored) {
                                return new Option<>(false);
                            }
                        case LATESTVERSION:
                            try {
                                String key = params.getOrDefault("key", null);
                                if (null == key) {
                                    throw new IOException();
                                }
                                return new Option<>(figmaService.getLatestVersion(key));
                            } catch (Exception ignored) {
                                return new Option<>(null);
                            }
                        case VERSION:
                            try {
                                String id = params.getOrDefault("id", null);
                                String key = params.getOrDefault("key", null);
                                if (null == id || null == key) {
                                    throw new IOException();
                                }
                                return new Option<>(figmaService.getVersion(id, key));
                            } catch (Exception ignored) {
                                return new Option<>(null);
                            }
                        case VERSIONS:
                            try {
                                String key = params.getOrDefault("key", null);
                                String after = params.getOrDefault("after", null);
                                String before = params.getOrDefault("before", null);
                                String limit = params.getOrDefault("limit", null);
                                if (null == key) {
                                    throw new IOException();
                                }
                                List<FigmaVersionDTO> versions = figmaService.getVersions(key, after, before, limit);
                                // The result is copied into a new ArrayList, and that list is what
                                // the cache holds.
                                return new Option<>(new ArrayList<>(versions));
                            } catch (Exception ignored) {
                                return new Option<>(null);
                            }
                        case METADATA:
                            try {
                                String key = params.getOrDefault("key", null);
                                // An absent node id falls back to the root node "0:1", matching
                                // the public metadata default.
                                String nodeId = params.getOrDefault("nodeId", "0:1");
                                String revision = params.getOrDefault("revision", null);
                                if (null == key) {
                                    throw new IOException();
                                }
                                return new Option<>(figmaService.getMetadata(key, nodeId, revision));
                            } catch (Exception ignored) {
                                return new Option<>(null);
                            }
                        case IMAGEURLS:
                            try {
                                String key = params.getOrDefault("key", null);
                                String nodeId = params.getOrDefault("nodeId", "0:1");
                                String revision = params.getOrDefault("revision", null);
                                String scale = params.getOrDefault("scale", "1");
                                String format = params.getOrDefault("format", ImagesFormat.svg.name());
                                if (null == key) {
                                    throw new IOException();
                                }
                                // A bad scale string throws NumberFormatException and an unknown
                                // format name IllegalArgumentException; neither is an IOException,
                                // so both reach the outer catch and end as an empty Option.
                                Map<String, String> images = figmaService.getImageURLs(key, nodeId, revision, Double.parseDouble(scale), ImagesFormat.valueOf(format));
                                // Tries the id as given, then with dashes turned into colons, then
                                // the root: for nodeId "12-34" the map is checked for "12-34",
                                // then "12:34", then "0:1", and a missing root entry gives an
                                // Option holding null.
                                if (images.containsKey(nodeId)) {
                                    return new Option<>(images.get(nodeId));
                                } else if (images.containsKey(nodeId.replace('-', ':'))) {
                                    return new Option<>(images.get(nodeId.replace('-', ':')));
                                } else {
                                    // Fall back to the root node
                                    return new Option<>(images.get("0:1"));
                                }
                            } catch (IOException exp) {
                                return new Option<>(null);
                            }
                    }
                } catch (IllegalArgumentException ignored) {
                }
                // Every switch case returns, so this line is reached only after the outer catch
                // swallowed an IllegalArgumentException.
                return new Option<>(null);
            }
        };
    }

    @Override
    public void onStart() {
        // noop
    }

    @Override
    public void onStop() {
        // noop
    }

    @Override
    public void afterPropertiesSet() {
        // Registration is what lets the publisher deliver AOReadyEvent to onAOReadyEvent; destroy
        // undoes it.
        eventPublisher.register(this);
    }

    @EventListener
    public void onAOReadyEvent(AOReadyEvent event) {
        try {
            // Reads only the first stored settings row; with no row, or with caching disabled, the
            // cache field is left unchanged.
            CacheSettings settings = cacheSettingsService.findOne(Query.select().limit(1).offset(0));
            if (null != settings && settings.isEnabled()) {
                // Re-build the caching settings
                int timeout = settings.getTimeout() > 0 ? settings.getTimeout() : 30;
                int maxEntries = settings.getMaxEntries() > 0 ? settings.getMaxEntries() : 50;
                Constants.CacheExpirationPolicy policy = Constants.CacheExpirationPolicy.EXPIRE_AFTER_WRITE;
                try {
                    // An unknown or null name keeps EXPIRE_AFTER_WRITE.
                    policy = Constants.CacheExpirationPolicy.valueOf(settings.getExpirationPolicy());
                } catch (IllegalArgumentException | NullPointerException ignored) {
                }
                // Builds a remote cache capped at maxEntries, then applies the timeout in minutes
                // as either expire-after-write or expire-after-access, depending on the policy.
                CacheSettingsBuilder cacheSettingsBuilder = new CacheSettingsBuilder().remote().maxEntries(maxEntries);
                if (policy.equals(Constants.CacheExpirationPolicy.EXPIRE_AFTER_WRITE)) {
                    cacheSettingsBuilder = cacheSettingsBuilder.expireAfterWrite(timeout, TimeUnit.MINUTES);
                } else {
                    cacheSettingsBuilder = cacheSettingsBuilder.expireAfterAccess(timeout, TimeUnit.MINUTES);
                }
                // The cache is named after this class and given the shared loader, so misses in
                // cache.get are filled by the same code that fetch uses directly.
                cache = cacheManager.getCache(
                        getClass().getCanonicalName(),
                        getCacheLoader(),
                        cacheSettingsBuilder.build()
                );
            }
        } catch (Exception ignored) {
            // Fallback onto no-cache mode
            this.cache = null;
        }
    }

    @Override
    public void destroy() {
        // Stops event delivery to this bean when Spring destroys it.
        eventPublisher.unregister(this);
    }
}
