/*
 * Stand-in for the design-file web API (version 1), answering only the calls that FigmaAPI makes,
 * computed from the data files in a folder (stubs/figma-api: tokens.json, files.json). Image URLs
 * point back at this server, which stands in for the renderer with a blank placeholder of the
 * node's size times the scale.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class FigmaApiStandIn implements AutoCloseable {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final JsonNode tokens;
    private final JsonNode files;
    private final HttpServer server;

    public FigmaApiStandIn(final File dataFolder, final int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        tokens = MAPPER.readTree(new File(dataFolder, "tokens.json"));
        files = MAPPER.readTree(new File(dataFolder, "files.json"));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(final HttpExchange exchange) throws IOException {
        try {
            final URI uri = exchange.getRequestURI();
            final Map<String, String> query = new HashMap<>();
            for (final NameValuePair pair : URLEncodedUtils.parse(uri, StandardCharsets.UTF_8)) {
                query.put(pair.getName(), pair.getValue());
            }
            final String[] path = uri.getPath().split("/");
            if (path.length == 2 && path[1].equals("render")) {
                render(exchange, query);
                return;
            }
            // Only the X-Figma-Token header is read here, so a request carrying an OAuth Bearer
            // token in Authorization, which the real API also accepts, is refused with 403.
            final JsonNode account = Wiki.find(tokens, "token", exchange.getRequestHeaders().getFirst("X-Figma-Token"));
            if (null == account) {
                send(exchange, 403, error(403, "Invalid token"));
            } else if (path.length == 3 && path[2].equals("me")) {
                send(exchange, 200, account.get("account"));
            } else if (path.length < 4 || !(path[2].equals("files") || path[2].equals("images"))) {
                send(exchange, 404, error(404, "Not found"));
            } else {
                final JsonNode file = Wiki.find(files, "key", path[3]);
                final boolean readable = null != file && Wiki.contains(account.path("files"), path[3]);
                if (!readable) {
                    send(exchange, 404, error(404, "Not found"));
                } else if (path.length == 5 && path[4].equals("versions")) {
                    send(exchange, 200, versions(file, query));
                } else if (path.length == 4 && path[2].equals("files")) {
                    fileAnswer(exchange, file, query);
                } else if (path.length == 4) {
                    images(exchange, file, query);
                } else {
                    send(exchange, 404, error(404, "Not found"));
                }
            }
        } catch (RuntimeException e) {
            send(exchange, 500, error(500, String.valueOf(e.getMessage())));
        }
    }

    private void fileAnswer(final HttpExchange exchange, final JsonNode file, final Map<String, String> query) throws IOException {
        final JsonNode version = version(file, query.get("version"));
        if (null == version) {
            send(exchange, 404, error(404, "Not found"));
            return;
        }
        JsonNode document = version.get("document");
        if (null != query.get("ids")) {
            document = keep(document, ids(query.get("ids")), true);
        }
        if (null != query.get("depth") && Integer.parseInt(query.get("depth")) > 0) {
            document = cut(document, Integer.parseInt(query.get("depth")));
        }
        // The answer holds only name, lastModified, version, document and, on request,
        // mainFileKey; the real file answer also carries fields such as components, styles,
        // schemaVersion and thumbnailUrl, which are absent here.
        final ObjectNode result = MAPPER.createObjectNode();
        result.put("name", file.get("name").asText());
        result.put("lastModified", version.get("lastModified").asText());
        result.put("version", version.get("id").asText());
        result.put("document", document);
        if ("true".equals(query.get("branch_data")) && file.has("mainFileKey")) {
            result.put("mainFileKey", file.get("mainFileKey").asText());
        }
        send(exchange, 200, result);
    }

    private JsonNode versions(final JsonNode file, final Map<String, String> query) {
        final List<JsonNode> all = new ArrayList<>();
        file.get("versions").forEach(all::add);
        int from = 0;
        int to = all.size();
        for (int i = 0; i < all.size(); i++) {
            final String id = all.get(i).get("id").asText();
            if (id.equals(query.get("before"))) {
                from = i + 1;
            }
            if (id.equals(query.get("after"))) {
                to = i;
            }
        }
        final ArrayNode list = MAPPER.createArrayNode();
        // Without page_size every version between the bounds is listed, and no upper limit is
        // applied; the real API pages by 30 by default and caps the page size at 50.
        for (int i = from; i < to && (null == query.get("page_size") || list.size() < Integer.parseInt(query.get("page_size"))); i++) {
            final ObjectNode item = MAPPER.createObjectNode();
            for (final String field : List.of("id", "created_at", "label", "description", "user")) {
                item.put(field, all.get(i).get(field));
            }
            list.add(item);
        }
        // Only the versions list is returned, with no pagination object giving previous and next
        // page links as the real API does, so a caller here cannot page on by following links.
        final ObjectNode result = MAPPER.createObjectNode();
        result.put("versions", list);
        return result;
    }

    private void images(final HttpExchange exchange, final JsonNode file, final Map<String, String> query) throws IOException {
        final JsonNode version = version(file, query.get("version"));
        if (null == version) {
            send(exchange, 404, error(404, "Not found"));
            return;
        }
        if (null == query.get("ids")) {
            send(exchange, 400, error(400, "Not found"));
            return;
        }
        // Any scale is taken as given, with no range check; the real API accepts only scales from
        // 0.01 to 4.
        final double scale = null != query.get("scale") ? Double.parseDouble(query.get("scale")) : 1d;
        final String format = null != query.get("format") ? query.get("format") : "png";
        final ObjectNode images = MAPPER.createObjectNode();
        for (final String id : ids(query.get("ids"))) {
            final JsonNode node = node(version.get("document"), id);
            final JsonNode box = null != node ? node.get("absoluteBoundingBox") : null;
            if (null == box) {
                images.putNull(id);
            } else {
                images.put(id, String.format("%s/render?width=%d&height=%d&format=%s", getBaseUrl(),
                        Math.round(box.get("width").asDouble() * scale), Math.round(box.get("height").asDouble() * scale), format));
            }
        }
        final ObjectNode result = MAPPER.createObjectNode();
        result.putNull("err");
        result.put("images", images);
        send(exchange, 200, result);
    }

    /** A blank image of that size and format, standing in for the renderer. */
    private void render(final HttpExchange exchange, final Map<String, String> query) throws IOException {
        final int width = Math.max(1, Integer.parseInt(query.getOrDefault("width", "1")));
        final int height = Math.max(1, Integer.parseInt(query.getOrDefault("height", "1")));
        final String format = query.getOrDefault("format", "png");
        final byte[] body;
        final String type;
        switch (format) {
            case "svg" -> {
                type = "image/svg+xml";
                body = String.format("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"%d\" height=\"%d\"/>", width, height)
                        .getBytes(StandardCharsets.UTF_8);
            }
            case "pdf" -> {
                type = "application/pdf";
                body = pdf(width, height);
            }
            case "png", "jpg" -> {
                type = format.equals("png") ? "image/png" : "image/jpeg";
                final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                final Graphics2D graphics = image.createGraphics();
                graphics.setColor(Color.WHITE);
                graphics.fillRect(0, 0, width, height);
                graphics.dispose();
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, format.equals("png") ? "png" : "jpg", out);
                body = out.toByteArray();
            }
            default -> {
                send(exchange, 400, error(400, "Unsupported format"));
                return;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A blank one-page PDF of that size in points. */
    private static byte[] pdf(final int width, final int height) {
        final String[] objects = {
            "<</Type/Catalog/Pages 2 0 R>>",
            "<</Type/Pages/Kids[3 0 R]/Count 1>>",
            String.format("<</Type/Page/Parent 2 0 R/MediaBox[0 0 %d %d]>>", width, height)
        };
        final StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        final List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj").append(objects[i]).append("endobj\n");
        }
        final int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        offsets.forEach(offset -> pdf.append(String.format("%010d 00000 n \n", offset)));
        pdf.append("trailer<</Size ").append(objects.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** The version with that id, or the newest when none is given. */
    private static JsonNode version(final JsonNode file, final String id) {
        final JsonNode versions = file.get("versions");
        return null == id || id.isEmpty() ? versions.get(0) : Wiki.find(versions, "id", id);
    }

    /** Node ids of a comma-separated list, in colon form. */
    private static Set<String> ids(final String list) {
        return Arrays.stream(list.split(",")).map(id -> id.trim().replace('-', ':')).collect(Collectors.toSet());
    }

    /** The tree with only the nodes named, their ancestors and their subtrees; null when none is in it. */
    private static JsonNode keep(final JsonNode node, final Set<String> ids, final boolean root) {
        if (ids.contains(node.path("id").asText())) {
            return node;
        }
        if (!node.has("children")) {
            return null;
        }
        final ArrayNode children = MAPPER.createArrayNode();
        for (final JsonNode child : node.get("children")) {
            final JsonNode kept = keep(child, ids, false);
            if (null != kept) {
                children.add(kept);
            }
        }
        if (children.size() == 0 && !root) {
            return null;
        }
        final ObjectNode copy = MAPPER.createObjectNode();
        copy.putAll((ObjectNode) node);
        copy.put("children", children);
        return copy;
    }

    /** The tree without the nodes deeper than depth below this one. */
    private static JsonNode cut(final JsonNode node, final int depth) {
        final ObjectNode copy = MAPPER.createObjectNode();
        copy.putAll((ObjectNode) node);
        if (depth == 0) {
            copy.remove("children");
        } else if (node.has("children")) {
            final ArrayNode children = copy.putArray("children");
            node.get("children").forEach(child -> children.add(cut(child, depth - 1)));
        }
        return copy;
    }

    private static JsonNode node(final JsonNode node, final String id) {
        if (node.path("id").asText().equals(id)) {
            return node;
        }
        for (final JsonNode child : node.path("children")) {
            final JsonNode found = node(child, id);
            if (null != found) {
                return found;
            }
        }
        return null;
    }

    private static JsonNode error(final int status, final String message) {
        final ObjectNode error = MAPPER.createObjectNode();
        error.put("status", status);
        error.put("err", message);
        return error;
    }

    private static void send(final HttpExchange exchange, final int status, final JsonNode body) throws IOException {
        final byte[] bytes = MAPPER.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
