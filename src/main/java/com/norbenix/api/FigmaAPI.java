/*
 * Calls the design-file REST API over HTTP GET and maps each JSON answer onto the dto classes with
 * Jackson. Each public method builds a URI from the base URL and its optional query parameters,
 * then hands it to get. get sends the token header, reads the body, and either deserialises it or
 * throws. getLatestVersion and getVersion both reuse getVersions with no filters, so they only see
 * the versions that one unfiltered call returns. The base URL is read again on every call, so
 * changing the system property redirects later requests of an existing instance.
 */
package com.norbenix.api;

import app.figma.server.Constants;

import com.norbenix.api.dto.File;
import com.norbenix.api.dto.FileRequest;
import com.norbenix.api.dto.Images;
import com.norbenix.api.dto.ImagesRequest;
import com.norbenix.api.dto.User;
import com.norbenix.api.dto.Version;
import com.norbenix.api.dto.Versions;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Client of the design-file REST API, version 1, bound to one personal access token. A non-2xx
 * answer throws an IOException whose message starts with the status code, e.g. "403 Invalid token".
 */
public class FigmaAPI {

    /**
     * Shared by every instance. Unknown JSON properties are skipped, so fields the API adds do not
     * break deserialisation; the dto classes also ignore them by annotation.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Sent as the X-Figma-Token header on each request; a null token is sent as an empty header
     * value.
     */
    private final String token;

    public FigmaAPI(final String token) {
        this.token = token;
    }

    public User getUser() throws IOException, URISyntaxException {
        return get(new URIBuilder(baseUrl() + "/v1/me"), User.class);
    }

    /**
     * Both node-id sources are merged into one comma-separated ids parameter, the single node
     * first. For example, nodeId "1:2" and ids ["1:3","1:4"] give ids=1:2,1:3,1:4. With neither
     * set, ids is left out entirely. request itself must not be null.
     */
    public File getFile(final String key, final FileRequest request) throws IOException, URISyntaxException {
        final URIBuilder uri = new URIBuilder(baseUrl() + "/v1/files/" + key);
        final List<String> ids = new ArrayList<>();
        if (null != request.getNodeId()) {
            ids.add(request.getNodeId());
        }
        if (null != request.getIds()) {
            ids.addAll(request.getIds());
        }
        // addParameter drops null and empty values, so only the options actually set reach the
        // query string.
        addParameter(uri, "version", request.getVersion());
        addParameter(uri, "ids", ids.isEmpty() ? null : String.join(",", ids));
        addParameter(uri, "depth", request.getDepth());
        addParameter(uri, "geometry", request.getGeometry());
        // branch_data is only ever sent as true; a false flag sends nothing.
        if (request.isBranchData()) {
            uri.addParameter("branch_data", "true");
        }
        return get(uri, File.class);
    }

    /**
     * after, before and limit become after, before and page_size, and any that is null or empty is
     * omitted. An answer with no versions array yields an empty list rather than null, which
     * getLatestVersion relies on.
     */
    public List<Version> getVersions(final String key, final String after, final String before, final String limit)
            throws IOException, URISyntaxException {
        final URIBuilder uri = new URIBuilder(baseUrl() + "/v1/files/" + key + "/versions");
        addParameter(uri, "after", after);
        addParameter(uri, "before", before);
        addParameter(uri, "page_size", limit);
        final List<Version> versions = get(uri, Versions.class).getVersions();
        return null != versions ? versions : new ArrayList<>();
    }

    /**
     * Returns the first element of the unfiltered list, so it is the newest only as far as the API
     * lists newest first. Returns null when the file has no versions.
     */
    public Version getLatestVersion(final String key) throws IOException, URISyntaxException {
        final List<Version> versions = getVersions(key, null, null, null);
        return versions.isEmpty() ? null : versions.get(0);
    }

    /**
     * Does a linear search of the unfiltered list by exact id and returns null when nothing
     * matches. The id comes before the key here, the reverse of the other methods.
     */
    public Version getVersion(final String id, final String key) throws IOException, URISyntaxException {
        return getVersions(key, null, null, null).stream()
                .filter(version -> version.getId().equals(id))
                .findFirst().orElse(null);
    }

    /**
     * nodeId is sent as the ids parameter and format as its enum constant name. scale is a
     * primitive double, so once boxed it is never null and is always sent. For example, an unset
     * scale goes out as scale=0.0.
     */
    public Images getImage(final String key, final ImagesRequest request) throws IOException, URISyntaxException {
        final URIBuilder uri = new URIBuilder(baseUrl() + "/v1/images/" + key);
        addParameter(uri, "ids", request.getNodeId());
        addParameter(uri, "version", request.getVersion());
        addParameter(uri, "scale", request.getScale());
        addParameter(uri, "format", null != request.getFormat() ? request.getFormat().name() : null);
        return get(uri, Images.class);
    }

    /**
     * Read on each call, so setting figma.api.url at runtime takes effect for the next request.
     */
    private static String baseUrl() {
        return System.getProperty("figma.api.url", Constants.FIGMA_API_URL);
    }

    /**
     * Skips a value that is null or whose toString is empty.
     */
    private static void addParameter(final URIBuilder uri, final String name, final Object value) {
        if (null != value && !value.toString().isEmpty()) {
            uri.addParameter(name, value.toString());
        }
    }

    /**
     * A new default client is opened for each call, and try-with-resources closes both the
     * response and the client. No connection state is kept between calls.
     */
    private <T> T get(final URIBuilder uriBuilder, final Class<T> type) throws IOException, URISyntaxException {
        final URI uri = uriBuilder.build();
        final HttpGet request = new HttpGet(uri);
        request.setHeader("X-Figma-Token", null != token ? token : "");
        request.setHeader("Accept", "application/json");
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(request)) {
            final int status = response.getStatusLine().getStatusCode();
            // The body is read before the status check so that an error body can supply the
            // message. A response without an entity counts as an empty body.
            final String body = null != response.getEntity() ? EntityUtils.toString(response.getEntity(), "UTF-8") : "";
            // Any status outside 200–299 throws. For example, a 404 whose body has no err field
            // and whose reason phrase is "Not Found" gives "404 Not Found".
            if (status < 200 || status >= 300) {
                throw new IOException(String.format("%d %s", status, errorMessage(body, response.getStatusLine().getReasonPhrase())));
            }
            return MAPPER.readValue(body, type);
        }
    }

    /**
     * Takes the text of a top-level err field. If the body fails to parse, or err is missing or
     * not text, the reason phrase is returned instead, because any IOException or RuntimeException
     * falls back.
     */
    private static String errorMessage(final String body, final String fallback) {
        try {
            final String err = MAPPER.readTree(body).path("err").getTextValue();
            return null != err ? err : fallback;
        } catch (IOException | RuntimeException e) {
            return fallback;
        }
    }
}
