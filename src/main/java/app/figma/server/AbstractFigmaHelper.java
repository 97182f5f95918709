/*
 * Serves Figma-backed REST operations: access checks, token validation, version lookups, temporary
 * previews, rendered views and image downloads, each returning a JAX-RS Response. Each operation
 * finds a stored token that validates for the file key, calls the Figma client, and keeps metadata
 * and image data URIs in a configurable cache and temporary links in a fixed 15-minute preview
 * cache, all filled by one CacheLoader that branches on CachedMethods. The main cache stays null
 * until an AOReadyEvent arrives, which requires afterPropertiesSet to have registered the listener
 * first; until then fetch loads directly on every call. Subclasses supply legacyMacroView, and
 * most methods turn exceptions into 404 or 400.
 */
package app.figma.server;

import app.figma.server.api.v100000000.dto.FigmaMetadataDTO;
import app.figma.server.api.v100000000.dto.FigmaUserDTO;
import app.figma.server.api.v100000000.dto.FigmaVersionDTO;
import app.figma.server.api.v100000000.dto.LinkDTO;
import app.figma.server.api.v100000000.dto.PageDTO;
import app.figma.server.api.v100000000.dto.UserDTO;
import app.figma.server.api.v100000000.dto.ViewDTO;
import app.figma.server.api.v100000000.helpers.Page;
import app.figma.server.api.v100000000.services.CacheSettingsService;
import app.figma.server.api.v100000000.services.LinkService;
import app.figma.server.api.v100000000.services.TokenService;
import app.figma.server.entities.CacheSettings;
import app.figma.server.entities.Token;
import app.figma.server.events.AOReadyEvent;
import app.figma.server.helpers.CacheKey;
import app.figma.server.helpers.Option;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheLoader;
import com.atlassian.cache.CacheManager;
import com.atlassian.cache.CacheSettingsBuilder;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.sal.api.lifecycle.LifecycleAware;
import com.norbenix.api.dto.ImagesFormat;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.ws.rs.core.Response;

import net.java.ao.Query;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Listener registration happens in afterPropertiesSet and removal in destroy; the LifecycleAware
 * hooks are empty, so cache setup depends only on onAOReadyEvent.
 */
public abstract class AbstractFigmaHelper implements FigmaHelper, LifecycleAware, InitializingBean, DisposableBean {

    /**
     * Each constant selects a branch of the shared loader and tells fetch which cache to use:
     * PREVIEW goes to previewCache, the others to cache.
     */
    enum CachedMethods {
        PREVIEW,
        METADATA_DTO,
        IMAGES
    }

    /**
     * Null until onAOReadyEvent builds it from stored settings, and set back to null if that setup
     * fails; while null, fetch calls the loader directly and invalidate has nothing to evict.
     */
    private Cache<CacheKey<CachedMethods>, Option<?>> cache;
    /**
     * Built once in the constructor, so temporary preview links work before the configurable cache
     * exists; entries expire 15 minutes after write, matching the expiry stamped on each preview
     * link.
     */
    private final Cache<CacheKey<CachedMethods>, Option<?>> previewCache;

    private final CacheManager cacheManager;
    private final CacheSettingsService cacheSettingsService;
    private final EventPublisher eventPublisher;

    protected final TokenService tokenService;
    protected final LinkService linkService;
    protected final Figma figma;
    protected final HostHelper helper;

    @SuppressFBWarnings("EI_EXPOSE_REP2")
    public AbstractFigmaHelper(final TokenService tokenService,
                               final LinkService linkService,
                               final Figma figma,
                               final HostHelper helper,
                               final CacheSettingsService cacheSettingsService,
                               final CacheManager cacheManager,
                               final EventPublisher eventPublisher) {
        this.tokenService = tokenService;
        this.linkService = linkService;
        this.figma = figma;
        this.helper = helper;

        this.cacheManager = cacheManager;
        this.cacheSettingsService = cacheSettingsService;
        this.eventPublisher = eventPublisher;

        // The name comes from the runtime class, so each concrete subclass gets its own preview
        // cache.
        previewCache = cacheManager.getCache(
                String.format("%s::preview", getClass().getCanonicalName()), getCacheLoader(),
                new CacheSettingsBuilder().remote()
                        .expireAfterWrite(15, TimeUnit.MINUTES)
                        .build());
    }

    public Response hasAccess(final String key, final String type) {
        try {
            // A null type or "view" checks every stored token without ACL; any other type, e.g.
            // "edit", restricts the search to tokens of the current user's account.
            final boolean enforceACL = null != type && !type.equals("view");

            // we really don't care about revisions
            final Token token = getTokenFromFileKey(key, enforceACL);
            // The body is the boolean itself, false when no token validates for the key; only a
            // thrown lookup gives 404.
            return Response.ok(null != token).build();
        } catch (Exception e) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
    }

    /**
     * With a key, the token must validate against that file under ACL; without one, it counts as
     * valid when the Figma client resolves a user for it. Client exceptions are not caught here.
     */
    public Response validate(final String token, final String key) {
        if (null != key) {
            // make sure the key is viable (will authorize this access)
            final boolean isValid = figma.validate(token, key, true);
            return Response.ok(isValid).build();
        }

        // try to find figma user with this token to validate
        final FigmaUserDTO user = figma.user(token);

        final boolean isValid = null != user;
        return Response.ok(isValid).build();
    }

    // scale and format are needed to resolve which image cache entry should be invalidated.
    public Response invalidate(final String id, final String revision, final String scale, final String format) {
        // Without a configured cache there is nothing to evict, and the caller still gets 204.
        if (null == cache) {
            return Response.noContent().build();
        }

        try {
            final LinkDTO link = getLink(id);
            if (null != link) {
                // Both keys are rebuilt the way metadata() and image() build theirs, from the
                // link's stored revision; scale and format must match the values used when the
                // image was cached, or that image entry stays.
                final CacheKey<CachedMethods> metadataCacheKey = CacheKey.<CachedMethods>builder()
                        .method(CachedMethods.METADATA_DTO)
                            .key("key", link.getKey())
                            .key("nodeId", link.getNodeId())
                                .key("revision", link.getRevision())
                        .build();

                cache.remove(metadataCacheKey);

                final CacheKey<CachedMethods> imageCacheKey = CacheKey.<CachedMethods>builder()
                        .method(CachedMethods.IMAGES)
                            .key("key", link.getKey())
                            .key("nodeId", link.getNodeId())
                            .key("revision", link.getRevision())
                            .key("scale", scale)
                            .key("format", format)
                        .build();

                cache.remove(imageCacheKey);

                return Response.noContent().build();
            }
        } catch (final Exception ignored) {
        }

        // Reached for an unknown id as well as for any exception while resolving the link or
        // removing entries.
        return Response.status(Response.Status.BAD_REQUEST).build();
    }

    /**
     * Returns file (and revision) version information
     * @param id Optional id
     * @param key Figma file key
     * @param forceRefresh forces refresh if set to 'true'
     * @return Version information on success or a corresponding error response
     */
    public Response version(final String id, final String key, final String forceRefresh) {
        // Parsing here is case-sensitive: "TRUE" counts as false, whereas metadata() and image()
        // ignore case. No matching token or an empty client result gives 404; an exception gives
        // 400.
        try {
            // ensure we strictly parse force refresh value (if not set it will enforce false)
            final boolean force = ((null != forceRefresh) && forceRefresh.equals("true"));

            // we can not check access against revisionId, we don't really know it!
            // as such we use the persisted tokens to grant access to this data
            final Token token = getTokenFromFileKey(key, false);
            if (null != token) {
                // invoke Figma API
                final FigmaVersionDTO version = figma.version(token.getToken(), id, key, force);
                if (null != version) {
                    return Response.ok(version).build();
                }
            }

            // report unfulfilled request
            return Response.status(Response.Status.NOT_FOUND).build();
        } catch (final Exception ignored) {
        }

        return Response.status(Response.Status.BAD_REQUEST).build();
    }

    /**
     * Returns versions information for the given Figma file. Accepts optional parameters for paging.
     * @param key Figma file key
     * @param after Optional cursor after which resources should be retrieved
     * @param before Optional cursor before which resources should be retrieved
     * @param limit Optional limiter for expected amount of resources
     * @param forceRefresh forces refresh if set to 'true'
     * @return Versions information result wrapped in a paged object on success or corresponding error response
     */
    public Response versions(final String key, final String after, final String before, final String limit, final String forceRefresh) {
        // "true".equals also handles a null forceRefresh, yielding false.
        try {
            // ensure we strictly parse force refresh value (if not set it will enforce false)
            final boolean force = ("true".equals(forceRefresh));

            // we can not check access against revisionId, we don't really know it!
            // as such we use the persisted tokens to grant access to this data
            final Token token = getTokenFromFileKey(key, false);
            if (null != token) {
                // invoke Figma API
                final List<FigmaVersionDTO> versions = figma.versions(token.getToken(), key, after, before, limit, force);
                if (null != versions) {
                    // The whole returned list becomes one page; after, before and limit are
                    // applied by the Figma client, not by PageDTO.
                    final PageDTO<FigmaVersionDTO> versionPageDTO = PageDTO.from(versions);
                    return Response.ok(versionPageDTO).build();
                }
            }

            // report unfulfilled request
            return Response.status(Response.Status.NOT_FOUND).build();
        } catch (final Exception ignored) {
        }

        return Response.status(Response.Status.BAD_REQUEST).build();
    }

    public Response preview(final String key, final String nodeId, final String revision, final String scale, final String format) {
        // ACL is enforced here, so only the current user's tokens can open a preview, although
        // view later loads metadata with any stored token.
        try {
            // before we create a 'temporary' link, we should verify access to the file key
            final Token validToken = getTokenFromFileKey(key, true);
            if (null == validToken) {
                return Response.status(Response.Status.UNAUTHORIZED).build();
            }

            // Masking the sign bit keeps the id non-negative: nextInt() of -5 becomes 2147483643,
            // giving the id "tmp_2147483643".
            final int previewId = helper.getRandomGenerator().nextInt() & Integer.MAX_VALUE;
            // The id is a key, while file key, node id and revision are parameters the PREVIEW
            // loader reads to build the link.
            final CacheKey<CachedMethods> cacheKey = CacheKey.<CachedMethods>builder()
                    .method(CachedMethods.PREVIEW)
                        .key("id", String.format("tmp_%s", previewId))
                        .parameter("key", key)
                        .parameter("nodeId", nodeId)
                        .parameter("revision", revision)
                    .build();

            // will always generate a 'new' link entity
            final LinkDTO link = fetch(cacheKey, false);
            // Hands over to view with the temporary id so the response has the same shape as for a
            // stored link; "false" lets cached metadata and images be reused.
            if (null != link) {
                return view(String.valueOf(link.getId()), revision, scale, format, "false");
            }
        } catch (final Exception ignored) {
        }

        // Covers a failed load as well as any exception, so a missing or failed preview is
        // reported as 404.
        return Response.status(Response.Status.NOT_FOUND).build();
    }

    public Response view(final String id, final String revision, final String scale, final String format, final String forceRefresh) {
        try {
            // Legacy ids are split on underscores: "legacyMacro_12_34" gives refId "12" and
            // entityId "34". An id with fewer than three parts throws on indexing, and the catch
            // turns that into 404.
            if (id.startsWith("legacyMacro") || id.startsWith("autoConvertMacro")) {
                // id is of type 'legacyMacro_{refId}_{entityId}'
                final String[] paths = id.split("_");
                final String refId = paths[1];
                final String entityId = paths[2];

                if (null != refId && null != entityId) {
                    return legacyMacroView(refId, entityId, scale, format, forceRefresh);

                }

                return Response.status(Response.Status.BAD_REQUEST).build();
            } else {
                // Ids not starting with "tmp" must parse as integers in getLink; a non-numeric id
                // yields null and so 404.
                final LinkDTO link = getLink(id);
                if (null != link) {
                    // The override happens before metadata() and image() build their cache keys,
                    // so both the keys and the Figma calls use the requested revision.
                    if (null != revision) {
                        link.setRevision(revision);
                    }

                    // ensure metadata is fetched
                    final FigmaMetadataDTO metadata = metadata(link, forceRefresh);
                    // only fetch image, unless this is a prototype
                    final String content = !link.isPrototype() ? image(link, scale, format, forceRefresh) : null;

                    // A null image does not block the view (prototypes never have one), but null
                    // metadata gives 404.
                    if (null != metadata) {
                        final ViewDTO result = new ViewDTO();
                        result.setId(link.getId());
                        result.setKey(link.getKey());
                        result.setNodeId(link.getNodeId());
                        result.setRevision(link.getRevision());
                        result.setPrototype(link.isPrototype());
                        result.setName(metadata.getName());
                        result.setFileName(metadata.getFileName());
                        result.setBackgroundColor(metadata.getBackgroundColor());
                        result.setWidth(metadata.getWidth());
                        result.setHeight(metadata.getHeight());
                        // The value must be ISO-8601 with an offset; a parse failure is caught
                        // below and gives 404.
                        result.setLastModified(iso8601ToEpochMS(metadata.getLastModified()));
                        // forward link properties to client
                        result.setProperties(link.getProperties());
                        result.setStatus(ViewDTO.Status.complete);
                        result.setContent(content);
                        result.setVersion(metadata.getVersion());
                        result.setLatestVersion(metadata.getLatestVersion());
                        result.setParent(metadata.getParent());

                        return Response.ok(result).build();
                    }
                }
            }
        } catch (final Exception ignored) {
        }

        return Response.status(Response.Status.NOT_FOUND).build();
    }

    /**
     * Receives the refId and entityId that view extracts from legacyMacro and autoConvertMacro
     * ids.
     */
    public abstract Response legacyMacroView(final String refId, final String entityId, final String scale, final String format, final String forceRefresh);

    /**
     * Unlike view, this skips the caches and asks Figma for a fresh URL under ACL, then streams
     * the bytes found at that URL as the body.
     */
    public Response download(final String id, final String revision, final String scale, final String format) {
        try {
            final LinkDTO link = getLink(id);
            if (null != link) {
                // by default we 'prefer' the custom linkRevision; but if this is unspecified (or default)
                // we will fallback to using the revision of the figma file itself
                final String version = (null != revision && !revision.isEmpty())
                        ? revision
                        : link.getRevision();

                // forceRefresh and enforceACL are both true, so only the current user's tokens can
                // supply the URL.
                final String result = getImageUrl(link.getKey(), link.getNodeId(), version, scale, format, true, true);
                if ((null != result) && !result.isEmpty()) {
                    final URL url = new URL(result);
                    // The open stream is the response entity and is read when the container writes
                    // the response.
                    return Response.ok(url.openStream()).build();
                }
            }
        } catch (final IOException e) {
            // A malformed URL or a failed connection lands here; every other failure also ends as
            // 404.
            return Response.status(Response.Status.NOT_FOUND).build();
        }

        return Response.status(Response.Status.NOT_FOUND).build();
    }

    /**
     * Temporary ids resolve from previewCache and count only until their expiry; any other id must
     * be the integer id of a stored link. Every failure gives null.
     */
    private LinkDTO getLink(final String id) {
        try {
            if (id.startsWith("tmp")) {
                // This key carries only the id, so when previewCache holds nothing for it the
                // loader finds no file key and returns an empty Option, making the lookup null.
                final CacheKey<CachedMethods> cacheKey = CacheKey.<CachedMethods>builder()
                        .method(CachedMethods.PREVIEW)
                            .key("id", id)
                        .build();

                final LinkDTO link = fetch(cacheKey, false);
                if (null != link) {
                    // verify this is not expired
                    if (new Date().getTime() < link.getExpires()) {
                        return link;
                    }

                    // if this is expired, remove from cache
                    previewCache.remove(cacheKey);
                }

                return null;
            }

            // Integer.parseInt throws on an id like "abc", and the catch turns that into null.
            return linkService.toDTO(linkService.findById(Integer.parseInt(id)));
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * With force true, fetch removes the entry first so the loader calls Figma again; the raw
     * forceRefresh string travels as a parameter so the loader can pass the flag on.
     */
    protected FigmaMetadataDTO metadata(final LinkDTO link, final String forceRefresh) {
        try {
            if (null == link) {
                return null;
            }

            final boolean force = (null != forceRefresh) && forceRefresh.equalsIgnoreCase("true");
            final CacheKey<CachedMethods> cacheKey = CacheKey.<CachedMethods>builder()
                    .method(CachedMethods.METADATA_DTO)
                        .key("key", link.getKey())
                        .key("nodeId", link.getNodeId())
                        .key("revision", link.getRevision())
                        .parameter("forceRefresh", forceRefresh)
                    .build();

            return fetch(cacheKey, force);
        } catch (final Exception ignored) {
        }

        return null;
    }

    /**
     * Figma is asked for a fresh URL only when no cache exists, the key is not cached yet, or
     * force is set. E.g. a cached entry with forceRefresh "false" gives mustRetrieveFromFigma
     * false, and the stored data URI is returned.
     */
    protected String image(final LinkDTO link, final String scale, final String format, final String forceRefresh) {
        try {
            if (null == link) {
                return null;
            }

            final boolean force = (null != forceRefresh) && forceRefresh.equalsIgnoreCase("true");
            final CacheKey.CacheKeyBuilder<CachedMethods> cacheKeyBuilder = CacheKey.<CachedMethods>builder()
                    .method(CachedMethods.IMAGES)
                        .key("key", link.getKey())
                        .key("nodeId", link.getNodeId())
                        .key("revision", link.getRevision())
                        .key("scale", scale)
                        .key("format", format);
            final CacheKey<CachedMethods> cacheKey = cacheKeyBuilder.build();

            final boolean alreadyExistsInCache = (null != cache) && cache.containsKey(cacheKey);
            final boolean mustRetrieveFromFigma = !alreadyExistsInCache || force;

            // getParameters() hands out a copy, so the flag travels as a parameter of an equal key
            return fetch(cacheKeyBuilder.parameter("mustRetrieveFromFigma", Boolean.toString(mustRetrieveFromFigma)).build(), mustRetrieveFromFigma);
        } catch (final Exception ignored) {
        }

        return null;
    }

    /**
     * Retrieves image URL for the given node-id, revision, scale and format
     * @param key File key
     * @param nodeId Node-id
     * @param revision Optional revision (uses past versions if specified)
     * @param scale Image scale
     * @param format Image format
     * @param forceRefresh forces refresh if set to true
     * @param enforceACL forces filtering of results based on authenticated user access
     * @return The corresponding URL (if any)
     */
    private String getImageUrl(final String key, final String nodeId, final String revision, final String scale, final String format, final boolean forceRefresh, final boolean enforceACL) {
        // Null comes back both when no token validates and when the format is not an ImagesFormat
        // constant, because valueOf throws into the catch.
        try {
            final Token token = getTokenFromFileKey(key, enforceACL);
            return (null != token)
                    ? figma.imageUrls(token.getToken(), key, nodeId, revision, scale, ImagesFormat.valueOf(format), forceRefresh)
                    : null;
        } catch (final Exception ignored) {
        }

        return null;
    }

    /**
     * With enforceACL only tokens of the current user's account are tried, otherwise all stored
     * tokens. The first one that validates for the key, in the token service's order, wins; null
     * when none does. Exceptions reach the caller.
     */
    private Token getTokenFromFileKey(final String key, final boolean enforceACL) {
        final UserDTO user = helper.getUser();
        final Page<Token> tokens = (enforceACL)
                ? tokenService.findAll(Query.select().where("ACCOUNT_ID = ?", user.getAccountId()))
                : tokenService.findAll();

        return tokens.getValues().stream()
                .filter((token) -> figma.validate(token.getToken(), key, enforceACL))
                .findFirst()
                .orElse(null);
    }

    /**
     * E.g. "1970-01-01T00:00:01Z" gives 1000. A value without an offset, or null, throws.
     */
    protected long iso8601ToEpochMS(final String value) {
        final OffsetDateTime offsetDateTime = OffsetDateTime.parse(value);
        final Instant instant = offsetDateTime.toInstant();
        final Date date = Date.from(instant);

        return date.getTime();
    }

    /**
     * The cast is unchecked, so the caller's type must match what the loader stores for the
     * method: LinkDTO for PREVIEW, FigmaMetadataDTO for METADATA_DTO and a data-URI String for
     * IMAGES.
     */
    private <T> T fetch(final CacheKey<CachedMethods> cacheKey, final boolean forceRefresh) {
        final Cache<CacheKey<CachedMethods>, Option<?>> cache = (CachedMethods.PREVIEW.equals(cacheKey.getMethod()))
                ? previewCache
                : this.cache;

        if (null != cache) {
            // Removing first makes the next get miss and run the loader again.
            if (forceRefresh) {
                cache.remove(cacheKey);
            }

            final Option<?> result = cache.get(cacheKey);
            // An Option holding null, the loader's marker for absence or failure, also comes out
            // as null.
            return (null != result) ? (T) result.getValue() : null;
        }

        // Without a configured cache every call loads directly, so nothing is memoized between
        // calls.
        final Option<?> result = getCacheLoader().load(cacheKey);
        return (T) result.getValue();
    }

    /**
     * A new loader is built on each call; the same logic backs previewCache, cache and the
     * uncached path.
     */
    private CacheLoader<CacheKey<CachedMethods>, Option<?>> getCacheLoader() {
        return new CacheLoader<CacheKey<CachedMethods>, Option<?>>() {
            // Because load must not return null, absence or failure is returned as an Option
            // holding null.
            @Nonnull
            public Option<?> load(@Nonnull final CacheKey<CachedMethods> cacheKey) {
                try {
                    final CachedMethods method = cacheKey.getMethod();
                    final Map<String, String> params = cacheKey.getParameters();
                    switch (method) {
                        case PREVIEW: {
                            try {
                                final String id = params.getOrDefault("id", null);
                                final String key = params.getOrDefault("key", null);
                                // A missing node id defaults to "0:1" in each branch.
                                final String nodeId = params.getOrDefault("nodeId", "0:1");
                                final String revision = params.getOrDefault("revision", null);

                                // This throw is swallowed just below, so the switch breaks and the
                                // final throw yields an empty Option.
                                if (null == id || null == key) {
                                    throw new IllegalArgumentException();
                                }

                                final LinkDTO result = new LinkDTO(key, nodeId);
                                result.setId(id);
                                result.setRevision(revision);
                                // enforce a 15 minute TTL on tmp links
                                result.setExpires(new Date().getTime() + (1000 * 60 * 15));

                                return new Option<>(result);
                            } catch (final Exception ignored) {
                            }

                            break;
                        }

                        case METADATA_DTO: {
                            try {
                                final String key = params.getOrDefault("key", null);
                                final String nodeId = params.getOrDefault("nodeId", "0:1");
                                final String revision = params.getOrDefault("revision", null);
                                // The value comes from the parameter metadata() set; when it is
                                // missing, false is used.
                                final String forceRefresh = params.getOrDefault("forceRefresh", "false");
                                final boolean force = (null != forceRefresh) && forceRefresh.equalsIgnoreCase("true");

                                // we can not check access against revisionId, we don't really know it!
                                // as such we use the persisted tokens to grant access to this data
                                // WARNING: because we enforce caching (unless force refresh is specified) this permits
                                // IMPLICIT granting of access to resources - this is an inevitable, and 'known'
                                // consequence of having a global caching policy.
                                final Token token = getTokenFromFileKey(key, false);
                                final FigmaMetadataDTO result = (null != token)
                                        ? figma.metadata(token.getToken(), key, nodeId, revision, force)
                                        : null;

                                return new Option<>(result);
                            } catch (final Exception ignored) {
                            }

                            break;
                        }

                        case IMAGES: {
                            try {
                                final String key = params.getOrDefault("key", null);
                                final String nodeId = params.getOrDefault("nodeId", "0:1");
                                final String revision = params.getOrDefault("revision", null);
                                final String scale = params.getOrDefault("scale", "1");
                                // A missing scale defaults to "1" and a missing format to svg.
                                final String format = params.getOrDefault("format", ImagesFormat.svg.name());
                                final String mustRetrieveFromFigma = params.getOrDefault("mustRetrieveFromFigma", null);
                                final boolean force = (null != mustRetrieveFromFigma) && mustRetrieveFromFigma.equalsIgnoreCase("true");

                                // enforceACL is false here, so any stored token that can read the
                                // file serves the image, whoever is asking.
                                final String imageUrl = getImageUrl(key, nodeId, revision, scale, format, force, false);
                                if (null == imageUrl) {
                                    return new Option<>(null);
                                }

                                final URL url = new URL(imageUrl);
                                final URLConnection conn = url.openConnection();

                                final byte[] bytes;
                                // Try-with-resources closes the stream after the whole image is
                                // read into memory.
                                try (InputStream is = conn.getInputStream()) {
                                    bytes = IOUtils.toByteArray(is);
                                }

                                final String base64 = Base64.encodeBase64String(bytes);
                                final String contentType = conn.getHeaderField("content-type");
                                // The content-type header is used when present; otherwise the
                                // format name is used, e.g. "data:svg;base64,..." for svg.
                                final String result = String.format("data:%s;base64,%s", (null != contentType) ? contentType : format, base64);

                                return new Option<>(result);
                            } catch (final IOException e) {
                                return new Option<>(null);
                            }
                        }
                    }

                    // Reached when PREVIEW or METADATA_DTO swallowed a failure and broke out of
                    // the switch.
                    throw new IllegalArgumentException();
                } catch (final IllegalArgumentException ignored) {
                    // unknown method or unusable parameters
                    return new Option<>(null);
                }
            }
        };
    }

    /**
     * These lifecycle hooks do nothing; cache setup waits for AOReadyEvent instead.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    /**
     * This must run before AOReadyEvent is published, or the event is missed and cache stays null.
     */
    public void afterPropertiesSet() {
        eventPublisher.register(this);
    }

    /**
     * Reads the first stored cache settings row. Missing or disabled settings leave cache as it
     * is; enabled settings create it with the configured limits.
     */
    @EventListener
    public void onAOReadyEvent(final AOReadyEvent event) {
        try {
            final CacheSettings settings = cacheSettingsService.findOne(Query.select().limit(1).offset(0));
            if ((null != settings) && settings.isEnabled()) {
                // Non-positive values fall back to defaults: timeout 0 gives 30 minutes, and
                // maxEntries -1 gives 50.
                final int timeout = (settings.getTimeout() > 0) ? settings.getTimeout() : 30;
                final int maxEntries = (settings.getMaxEntries() > 0) ? settings.getMaxEntries() : 50;

                Constants.CacheExpirationPolicy policy = Constants.CacheExpirationPolicy.EXPIRE_AFTER_WRITE;
                try {
                    // An unknown or null policy name keeps EXPIRE_AFTER_WRITE.
                    policy = Constants.CacheExpirationPolicy.valueOf(settings.getExpirationPolicy());
                } catch (final IllegalArgumentException | NullPointerException ignored) {
                    // do nothing, use fallback above
                }

                CacheSettingsBuilder cacheSettingsBuilder = new CacheSettingsBuilder().remote().maxEntries(maxEntries);
                // Any other policy maps to expireAfterAccess; e.g. with timeout 30, an entry is
                // dropped 30 minutes after its last access rather than after its write.
                if (policy.equals(Constants.CacheExpirationPolicy.EXPIRE_AFTER_WRITE)) {
                    cacheSettingsBuilder = cacheSettingsBuilder.expireAfterWrite(timeout, TimeUnit.MINUTES);
                } else {
                    cacheSettingsBuilder = cacheSettingsBuilder.expireAfterAccess(timeout, TimeUnit.MINUTES);
                }

                // The name comes from the runtime class, so each subclass has a separate main
                // cache.
                cache = cacheManager.getCache(getClass().getCanonicalName(), getCacheLoader(), cacheSettingsBuilder.build());
            }
        } catch (final Exception ignored) {
            // Any failure leaves caching off, so fetch goes straight to the loader.
            cache = null;
        }
    }

    /**
     * Unregistering stops further AOReadyEvents from reaching this bean after it is destroyed.
     */
    public void destroy() {
        eventPublisher.unregister(this);
    }
}
