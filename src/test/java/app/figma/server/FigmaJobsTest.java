/*
 * Drives a running plugin over HTTP as different basic-auth users, checking the account, validate,
 * check, version and admin endpoints against the file keys and tokens in Plugin's constants. One
 * plugin over a fresh temporary database serves the whole class. Tokens stored by one test
 * therefore remain for every test that runs after it, and tests that need a token store it
 * themselves. The admin block mirrors the same endpoints under /admin and checks that only the
 * admin user gets answers there.
 */
package app.figma.server;

import static app.figma.server.Plugin.ALICE_TOKEN;
import static app.figma.server.Plugin.BOB_TOKEN;
import static app.figma.server.Plugin.MAIN;
import static app.figma.server.Plugin.OTHER;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.codehaus.jackson.JsonNode;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 1, 2, 3, 11 and 14: accounts, validation, access checks, versions and their admin copies. */
class FigmaJobsTest {
    /**
     * Shared by every test; it is started once in start and closed in stop.
     */
    private static Plugin plugin;

    @BeforeAll
    static void start() throws Exception {
        plugin = Plugin.start();
    }

    @AfterAll
    static void stop() throws Exception {
        plugin.close();
    }

    @Test
    void userGivesTheAccountOfAToken() throws Exception {
        // The token travels in the query, so no stored token is needed for this lookup.
        final JsonNode user = plugin.get("alice", "/user?token=" + ALICE_TOKEN).json();
        assertEquals("1001", user.get("id").asText());
        assertEquals("Alice", user.get("handle").asText());
        assertEquals("alice@example.com", user.get("email").asText());
        assertEquals("https://example.com/alice.png", user.get("img_url").asText());
    }

    @Test
    void aRefusedTokenIsAnsweredWithInvalidTokenInABody() throws Exception {
        // Both paths answer with HTTP 200. The refusal travels inside the JSON body as status 403
        // and err "Invalid token", not as the HTTP status.
        for (final String path : new String[]{"/user?token=nope", "/connect"}) {
            final Plugin.Answer answer = plugin.get("bob", path);
            assertEquals(200, answer.status());
            assertEquals(403, answer.json().get("status").asInt());
            assertEquals("Invalid token", answer.json().get("err").asText());
        }
    }

    @Test
    void anAnonymousCallerIsRefused() throws Exception {
        // A call with no Authorization header and a call from the user mallory are both refused at
        // the HTTP level with 401.
        assertEquals(401, plugin.get(null, "/connect").status());
        assertEquals(401, plugin.get("mallory", "/connect").status());
    }

    @Test
    void validateTellsWhetherATokenNamesAnAccountOrCanReadAFile() throws Exception {
        // Without key, the answer says whether the token names an account. With key, it says
        // whether that token can read the file: bob's token reads MAIN but not OTHER.
        assertEquals("true", plugin.get("bob", "/validate?token=" + BOB_TOKEN).body());
        assertEquals("false", plugin.get("bob", "/validate?token=nope").body());
        assertEquals("true", plugin.get("bob", "/validate?token=" + BOB_TOKEN + "&key=" + MAIN).body());
        assertEquals("false", plugin.get("bob", "/validate?token=" + BOB_TOKEN + "&key=" + OTHER).body());
    }

    @Test
    void checkCountsEveryStoredTokenForViewsAndOnlyTheCallersOtherwise() throws Exception {
        // An unknown key gives false.
        assertEquals("false", plugin.get("bob", "/check?key=Unknown000000000000000000").body());
        // Once alice's token is stored as alice, bob sees OTHER for views, with no type or with
        // type=view. For edit only the caller's own tokens count, so bob gets false and alice
        // true.
        plugin.token("alice", ALICE_TOKEN);
        assertEquals("true", plugin.get("bob", "/check?key=" + OTHER).body());
        assertEquals("true", plugin.get("bob", "/check?key=" + OTHER + "&type=view").body());
        assertEquals("false", plugin.get("bob", "/check?key=" + OTHER + "&type=edit").body());
        assertEquals("true", plugin.get("alice", "/check?key=" + OTHER + "&type=edit").body());
    }

    @Test
    void versionsArePagedNewestFirstAndOneVersionIsFound() throws Exception {
        plugin.token("bob", BOB_TOKEN);
        // MAIN has two versions, listed newest first: 2002, then 2001.
        final JsonNode all = plugin.get("bob", "/versions?key=" + MAIN).json();
        assertEquals(2, all.get("size").asInt());
        assertEquals("2002", all.get("values").get(0).get("id").asText());
        assertEquals("2001", all.get("values").get(1).get("id").asText());
        // limit caps the page size. before=2002 leaves only the older 2001, and after=2002 leaves
        // nothing because 2002 is the newest.
        assertEquals(1, plugin.get("bob", "/versions?key=" + MAIN + "&limit=1").json().get("values").size());
        assertEquals("2001", plugin.get("bob", "/versions?key=" + MAIN + "&before=2002").json().get("values").get(0).get("id").asText());
        assertEquals(0, plugin.get("bob", "/versions?key=" + MAIN + "&after=2002").json().get("values").size());

        final JsonNode version = plugin.get("bob", "/version?id=2001&key=" + MAIN).json();
        assertEquals("Draft", version.get("label").asText());
        assertEquals("First layout", version.get("description").asText());
        assertEquals("2024-05-01T10:00:00Z", version.get("created_at").asText());
        assertEquals("Bob", version.get("user").get("handle").asText());
    }

    @Test
    void unknownVersionsAndFilesNoTokenCanReadAre404() throws Exception {
        plugin.token("bob", BOB_TOKEN);
        // Both cases come back as HTTP 404: an id not among MAIN's versions, and a key that no
        // stored token can read.
        assertEquals(404, plugin.get("bob", "/version?id=9999&key=" + MAIN).status());
        assertEquals(404, plugin.get("bob", "/versions?key=Unknown000000000000000000").status());
    }

    @Test
    void adminEndpointsNeedAdminister() throws Exception {
        // alice is no administrator, so every /admin mirror answers 401. The path is passed as the
        // assertion message so that a failure names the endpoint.
        for (final String path : new String[]{"/connect", "/user?token=x", "/check?key=k", "/validate?token=x",
            "/version?id=1&key=k", "/versions?key=k", "/preview?key=k", "/view?id=1", "/legacy?contentId=1&macroId=m",
            "/download?id=1"}) {
            assertEquals(401, plugin.get("alice", "/admin" + path).status(), path);
        }
    }

    @Test
    void adminEndpointsDoTheSameForAnAdmin() throws Exception {
        // The admin stores alice's token under its own name, so the admin calls below act with it.
        // That covers the account lookup, edit on OTHER and both MAIN versions.
        plugin.token("admin", ALICE_TOKEN);
        assertEquals("Alice", plugin.get("admin", "/admin/user?token=" + ALICE_TOKEN).json().get("handle").asText());
        assertEquals(403, plugin.get("admin", "/admin/connect").json().get("status").asInt());
        assertEquals("true", plugin.get("admin", "/admin/check?key=" + OTHER + "&type=edit").body());
        assertEquals("false", plugin.get("admin", "/admin/validate?token=nope").body());
        assertEquals("Release", plugin.get("admin", "/admin/version?id=2002&key=" + MAIN).json().get("label").asText());
        assertEquals(2, plugin.get("admin", "/admin/versions?key=" + MAIN).json().get("size").asInt());
        // The preview answer carries an id that /admin/view takes back, so both answers describe
        // the same node.
        final JsonNode preview = plugin.get("admin", "/admin/preview?key=" + OTHER + "&nodeId=1:2&scale=1&format=svg").json();
        assertEquals("Poster", preview.get("name").asText());
        assertEquals("Poster", plugin.get("admin", "/admin/view?id=" + preview.get("id").asText() + "&scale=1&format=svg").json().get("name").asText());
        // legacy addresses content by page id and macro id rather than by a link id.
        assertEquals("Card", plugin.get("admin", "/admin/legacy?contentId=300&macroId=m1&scale=1&format=svg").json().get("name").asText());
        final String link = plugin.link("admin", MAIN, "1:3", "300");
        assertEquals(200, plugin.download("admin", "/admin/download?id=" + link + "&scale=1&format=svg").status());
    }
}
