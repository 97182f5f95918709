/*
 * Checks the node views that links, previews and legacy macros return. Each view is JSON with the
 * node's metadata, its versions, and the image as a base64 data URL in "content". Setup stores
 * only alice's token, then links node 1:3 of MAIN once. The shared id card serves the view and
 * download tests. Previews make temporary tmp_ links that /view then serves again. Download
 * returns raw image bytes instead of JSON. Bob never stores a token in this class, yet he is
 * expected to view alice's links while his previews and downloads are refused.
 */
package app.figma.server;

import static app.figma.server.Plugin.ALICE_TOKEN;
import static app.figma.server.Plugin.BRANCH;
import static app.figma.server.Plugin.MAIN;
import static app.figma.server.Plugin.OTHER;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.codehaus.jackson.JsonNode;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 7 to 10: views of links, previews of file nodes, legacy macros and downloads. */
class ViewJobsTest {
    private static Plugin plugin;
    /**
     * The id of alice's link to node 1:3 of MAIN, made once in start.
     */
    private static String card;

    @BeforeAll
    static void start() throws Exception {
        plugin = Plugin.start();
        plugin.token("alice", ALICE_TOKEN);
        card = plugin.link("alice", MAIN, "1:3", "100");
    }

    @AfterAll
    static void stop() throws Exception {
        plugin.close();
    }

    /**
     * Asserts the content is "data:<type>;base64,…" (the content is the failure message) and
     * decodes what follows the first comma. ISO-8859-1 maps each byte to one char 0–255, so binary
     * data such as PNG can be turned back into the same bytes.
     */
    private static String decoded(final JsonNode view, final String type) {
        final String content = view.get("content").asText();
        assertTrue(content.startsWith("data:" + type + ";base64,"), content);
        return new String(Base64.getDecoder().decode(content.substring(content.indexOf(',') + 1)), StandardCharsets.ISO_8859_1);
    }

    @Test
    void viewGivesTheNodeItsFileAndItsImage() throws Exception {
        // Bob reads alice's link at scale 2 as SVG.
        final JsonNode view = plugin.get("bob", "/view?id=" + card + "&scale=2&format=svg").json();
        assertEquals(card, view.get("id").asText());
        assertEquals(MAIN, view.get("key").asText());
        assertEquals("1:3", view.get("nodeId").asText());
        assertEquals("2002", view.get("revision").asText());
        assertEquals("Card", view.get("name").asText());
        assertEquals("Design system", view.get("fileName").asText());
        assertEquals("rgba(255.0, 255.0, 255.0, 1.0)", view.get("backgroundColor").asText());
        // Width and height are the node's own size. The SVG is scaled by 2, so 400×300 becomes
        // width 800 and height 600.
        assertEquals(400.0, view.get("width").asDouble());
        assertEquals(300.0, view.get("height").asDouble());
        // The last-modified time in epoch milliseconds.
        assertEquals(1717318800000L, view.get("lastModified").asLong());
        assertEquals("complete", view.get("status").asText());
        assertTrue(decoded(view, "image/svg+xml").contains("width=\"800\" height=\"600\""));
        assertEquals("2002", view.get("version").get("id").asText());
        assertEquals("2002", view.get("latestVersion").get("id").asText());
        // A node of the main file has no parent, unlike the branch preview below.
        assertTrue(view.get("parent").isNull());
        // A link id that was never issued gives 404.
        assertEquals(404, plugin.get("bob", "/view?id=99999&scale=1&format=svg").status());
    }

    @Test
    void viewShowsAGivenRevisionAndThePagesBackground() throws Exception {
        final String hero = plugin.link("alice", MAIN, "1:2", "100");
        // Asking for revision 2001 gives that revision's name and width. latestVersion still
        // reports 2002.
        final JsonNode old = plugin.get("alice", "/view?id=" + hero + "&revision=2001&scale=1&format=svg").json();
        assertEquals("Hero draft", old.get("name").asText());
        assertEquals(1280.0, old.get("width").asDouble());
        assertEquals("2001", old.get("version").get("id").asText());
        assertEquals("2002", old.get("latestVersion").get("id").asText());

        final String button = plugin.link("alice", MAIN, "2:2", "100");
        // Channels are kept as doubles: 127.5 is not rounded.
        assertEquals("rgba(255.0, 127.5, 0.0, 1.0)",
                plugin.get("alice", "/view?id=" + button + "&scale=1&format=svg").json().get("backgroundColor").asText());
    }

    @Test
    void aPrototypeLinkHasNoImageAndPropertiesAreForwarded() throws Exception {
        // Made through /link directly so the link can carry the prototype flag and a properties
        // map.
        final String id = plugin.post("alice", "/link", "{'key':'" + MAIN + "','nodeId':'1:2','refId':'100','prototype':true,"
                + "'properties':{'hotspots':'off'}}").json().get("id").asText();
        // PNG is asked for, yet a prototype view has null content.
        final JsonNode view = plugin.get("alice", "/view?id=" + id + "&scale=1&format=png").json();
        assertTrue(view.get("prototype").asBoolean());
        assertTrue(view.get("content").isNull());
        assertEquals("off", view.get("properties").get("hotspots").asText());
    }

    @Test
    void previewServesATemporaryLinkThatViewServesAgain() throws Exception {
        // The node id is written with a dash here, "1-2", where other calls use a colon.
        final JsonNode preview = plugin.get("alice", "/preview?key=" + BRANCH + "&nodeId=1-2&scale=1&format=png").json();
        final String id = preview.get("id").asText();
        assertTrue(id.matches("tmp_\\d+"), id);
        assertEquals("Hero dark", preview.get("name").asText());
        assertEquals("rgba(51.0, 102.0, 153.0, 1.0)", preview.get("backgroundColor").asText());
        // A branch's preview names its parent file: MAIN and its name.
        assertEquals(MAIN, preview.get("parent").get("key").asText());
        assertEquals("Design system", preview.get("parent").get("name").asText());
        // The decoded chars go back to bytes through ISO-8859-1 and are read as a PNG 1440 pixels
        // wide at scale 1.
        final BufferedImage image = ImageIO.read(new ByteArrayInputStream(decoded(preview, "image/png").getBytes(StandardCharsets.ISO_8859_1)));
        assertEquals(1440, image.getWidth());
        assertEquals("Hero dark", plugin.get("bob", "/view?id=" + id + "&scale=1&format=svg").json().get("name").asText());
        // The test expects tmp_1 to give 404.
        assertEquals(404, plugin.get("bob", "/view?id=tmp_1&scale=1&format=svg").status());
    }

    @Test
    void previewNeedsOneOfTheCallersOwnTokens() throws Exception {
        // Bob has stored no token in this class, so his preview is refused with 401.
        assertEquals(401, plugin.get("bob", "/preview?key=" + OTHER + "&nodeId=1:2&scale=1&format=svg").status());
    }

    @Test
    void aMissingNodeFallsBackToTheFile() throws Exception {
        // Node 9:9 does not exist, so the view describes the file. Background comes as "#fff"
        // rather than rgba, and width and version are null.
        final JsonNode view = plugin.get("alice", "/preview?key=" + MAIN + "&nodeId=9:9&scale=1&format=svg").json();
        assertEquals("Design system", view.get("name").asText());
        assertEquals("#fff", view.get("backgroundColor").asText());
        assertTrue(view.get("width").isNull());
        assertTrue(view.get("version").isNull());
    }

    @Test
    void aLegacyMacroIsViewedFromItsStoredParameters() throws Exception {
        final JsonNode legacy = plugin.get("bob", "/legacy?contentId=300&macroId=m1&scale=1&format=pdf").json();
        // The id is built as legacyMacro_<contentId>_<macroId>, here 300 and m1, and /view accepts
        // it below.
        assertEquals("legacyMacro_300_m1", legacy.get("id").asText());
        assertEquals("Card", legacy.get("name").asText());
        assertEquals(MAIN, legacy.get("properties").get("fileKey").asText());
        assertTrue(decoded(legacy, "application/pdf").startsWith("%PDF-"));
        assertEquals("Card", plugin.get("bob", "/view?id=legacyMacro_300_m1&scale=1&format=svg").json().get("name").asText());
        // A macro id not stored on page 300 gives 404.
        assertEquals(404, plugin.get("bob", "/legacy?contentId=300&macroId=nope&scale=1&format=svg").status());
    }

    @Test
    void downloadStreamsTheImageThroughTheCallersOwnTokens() throws Exception {
        final Plugin.Answer answer = plugin.download("alice", "/download?id=" + card + "&scale=1&format=png");
        assertEquals(200, answer.status());
        // The first four bytes are the PNG signature: 0x89 then "PNG". A height of 300 at scale 1
        // matches the node's height in the view.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(answer.bytes(), 4));
        assertEquals(300, ImageIO.read(new ByteArrayInputStream(answer.bytes())).getHeight());
        // The same link downloaded by bob, who has no token, gives 404. An unknown link id gives
        // 404 too.
        assertEquals(404, plugin.download("bob", "/download?id=" + card + "&scale=1&format=png").status());
        assertEquals(404, plugin.download("alice", "/download?id=99999&scale=1&format=png").status());
    }
}
