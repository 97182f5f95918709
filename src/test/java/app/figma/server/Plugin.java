/*
 * Test harness that starts the server through Launcher after pointing the figma.db.dir property at
 * a database folder, then sends requests with java.net.http. Every request goes through send,
 * which prefixes the launcher's base URL and adds basic auth for a non-null user. Each call
 * returns an Answer holding the status and the body. Passing the same folder to start twice lets a
 * test restart over the same data; close stops the launcher.
 */
package app.figma.server;

import host.Launcher;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/** The plugin as the start command assembles it, on free ports over its own database folder, and an HTTP caller. */
final class Plugin implements AutoCloseable {
    static final String ALICE_TOKEN = "figd_alice_token_0123456789";
    static final String BOB_TOKEN = "figd_bob_token_9876543210";
    /**
     * File keys passed in paths and bodies; OTHER is the file bob's token cannot read.
     */
    static final String MAIN = "DsMainFile0000000000000A";
    static final String BRANCH = "DsBranch00000000000000B1";
    static final String OTHER = "OtherFile000000000000000C";

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private final HttpClient http = HttpClient.newHttpClient();
    private final Launcher launcher;

    private Plugin(final Launcher launcher) {
        this.launcher = launcher;
    }

    static Plugin start() throws Exception {
        return start(Files.createTempDirectory("figma-db"));
    }

    static Plugin start(final Path dbDir) throws Exception {
        // The property is JVM-wide, so it is set before Launcher.start and stays set for every
        // later start until it is changed.
        System.setProperty("figma.db.dir", dbDir.toString());
        return new Plugin(Launcher.start(0, 0));
    }

    /**
     * The body is kept as UTF-8 text for json() and plain-text checks, and also as the raw bytes.
     */
    record Answer(int status, String body, byte[] bytes) {
        /**
         * Parses the text body again on every call; nothing is cached.
         */
        JsonNode json() throws Exception {
            return MAPPER.readTree(body);
        }
    }

    Answer get(final String user, final String path) throws Exception {
        return send(user, path, HttpRequest.newBuilder().GET().header("Accept", "application/json"));
    }

    /** A GET as a browser's download link sends it, accepting any type. */
    Answer download(final String user, final String path) throws Exception {
        return send(user, path, HttpRequest.newBuilder().GET().header("Accept", "*/*"));
    }

    /** Posts a JSON body written with single quotes. */
    Answer post(final String user, final String path, final String json) throws Exception {
        // Every single quote becomes a double quote, including any inside values, so test values
        // must not contain apostrophes.
        return send(user, path, HttpRequest.newBuilder().header("Content-Type", "application/json").header("Accept", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json.replace('\'', '"'))));
    }

    Answer delete(final String user, final String path) throws Exception {
        return send(user, path, HttpRequest.newBuilder().DELETE().header("Accept", "application/json"));
    }

    /** Stores the token as that user and gives its id. */
    String token(final String user, final String token) throws Exception {
        // The name is derived from the user, e.g. alice gives "alice token". The returned id is
        // what the admin token-delete path takes.
        return post(user, "/token", "{'name':'" + user + " token','token':'" + token + "'}").json().get("id").asText();
    }

    /** Creates the link as that user and gives its id. */
    String link(final String user, final String key, final String nodeId, final String refId) throws Exception {
        return post(user, "/link", "{'key':'" + key + "','nodeId':'" + nodeId + "','refId':'" + refId + "'}").json().get("id").asText();
    }

    /**
     * The path is appended to the base URL as is, so callers encode query values themselves, as
     * with %20. A null user sends no Authorization header, which gives the anonymous case.
     */
    private Answer send(final String user, final String path, final HttpRequest.Builder request) throws Exception {
        request.uri(URI.create(launcher.getBaseUrl() + path));
        if (null != user) {
            // The password is always x, so only the user name varies between callers.
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":x").getBytes(StandardCharsets.UTF_8)));
        }
        final HttpResponse<byte[]> response = http.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        // The status is returned rather than thrown, so tests can assert on 4xx answers.
        return new Answer(response.statusCode(), new String(response.body(), StandardCharsets.UTF_8), response.body());
    }

    @Override
    public void close() throws Exception {
        launcher.close();
    }
}
