/*
 * Exercises the link endpoints as alice, bob and admin against one plugin started for the class.
 * start stores alice's and bob's tokens and puts one link on each of their pages. Other tests add
 * links of their own, so most checks test containment rather than exact lists. Listing and reading
 * hide links on pages the caller may not view. Creating, moving, deleting and canEdit follow edit
 * rights on the pages involved.
 */
package app.figma.server;

import static app.figma.server.Plugin.ALICE_TOKEN;
import static app.figma.server.Plugin.BOB_TOKEN;
import static app.figma.server.Plugin.MAIN;
import static app.figma.server.Plugin.OTHER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 6: links on pages. Alice edits page 100, which Bob may view; Bob edits page 200, which Alice
 * may not see; the admin edits page 300.
 */
class LinkJobsTest {
    private static Plugin plugin;
    /**
     * Ids of the two links created in start: on page 100 by alice and on page 200 by bob.
     */
    private static String onAlicesPage;
    private static String onBobsPage;

    @BeforeAll
    static void start() throws Exception {
        plugin = Plugin.start();
        plugin.token("alice", ALICE_TOKEN);
        plugin.token("bob", BOB_TOKEN);
        onAlicesPage = plugin.link("alice", MAIN, "1:3", "100");
        onBobsPage = plugin.link("bob", MAIN, "1:2", "200");
    }

    @AfterAll
    static void stop() throws Exception {
        plugin.close();
    }

    /**
     * GETs /link plus the query as that user and collects the id of each element of values,
     * keeping the server's order.
     */
    private static List<String> ids(final String user, final String query) throws Exception {
        final List<String> result = new ArrayList<>();
        plugin.get(user, "/link" + query).json().get("values").forEach(item -> result.add(item.get("id").asText()));
        return result;
    }

    @Test
    void aLinkIsStoredWithTheFilesLatestVersionUnlessOneIsGiven() throws Exception {
        // properties is a free-form map that comes back unchanged. With no revision, the link
        // takes MAIN's newest version 2002, while an explicit 2001 is kept as given.
        final JsonNode link = plugin.post("alice", "/link", "{'key':'" + MAIN + "','nodeId':'1:4','refId':'100','properties':{'zoom':'2'}}").json();
        assertEquals("2002", link.get("revision").asText());
        assertEquals("2", link.get("properties").get("zoom").asText());
        final JsonNode pinned = plugin.post("alice", "/link", "{'key':'" + MAIN + "','nodeId':'1:2','refId':'100','revision':'2001'}").json();
        assertEquals("2001", pinned.get("revision").asText());
        // bob may view page 100, so reading alice's link by id works for him.
        assertEquals("100", plugin.get("bob", "/link/" + link.get("id").asText()).json().get("refId").asText());
    }

    @Test
    void aLinkNeedsEditOnThePageAndOneOfTheCallersOwnTokensForTheFile() throws Exception {
        // Each refused create answers 400. The cases are alice on bob's page 200, bob on OTHER
        // where he holds no token of his own, admin on MAIN with no token stored for admin, and a
        // body without key.
        assertEquals(400, plugin.post("alice", "/link", "{'key':'" + MAIN + "','nodeId':'1:2','refId':'200'}").status());
        assertEquals(400, plugin.post("bob", "/link", "{'key':'" + OTHER + "','nodeId':'1:2','refId':'200'}").status());
        assertEquals(400, plugin.post("admin", "/link", "{'key':'" + MAIN + "','nodeId':'1:2','refId':'300'}").status());
        assertEquals(400, plugin.post("alice", "/link", "{'nodeId':'1:2','refId':'100'}").status());
    }

    @Test
    void linksOnPagesTheCallerMayNotViewAreLeftOut() throws Exception {
        // alice sees her own link but not the one on page 200, while bob may view both pages. A
        // hidden link reads as 404, the same as an id that does not exist.
        assertTrue(ids("alice", "").contains(onAlicesPage));
        assertFalse(ids("alice", "").contains(onBobsPage));
        assertTrue(ids("bob", "").containsAll(List.of(onAlicesPage, onBobsPage)));
        assertEquals(404, plugin.get("alice", "/link/" + onBobsPage).status());
        assertEquals(200, plugin.get("bob", "/link/" + onBobsPage).status());
        assertEquals(404, plugin.get("bob", "/link/99999").status());
    }

    @Test
    void queryParametersFilterOrderAndPageTheLinks() throws Exception {
        // refId, id, nodeId and key each narrow the list, and key combines with refId. No link
        // points at OTHER.
        assertTrue(ids("bob", "?refId=200").contains(onBobsPage));
        assertFalse(ids("bob", "?refId=200").contains(onAlicesPage));
        assertEquals(List.of(onAlicesPage), ids("bob", "?id=" + onAlicesPage));
        assertTrue(ids("bob", "?nodeId=1:3").stream().noneMatch(onBobsPage::equals));
        assertTrue(ids("bob", "?key=" + MAIN + "&refId=200").contains(onBobsPage));
        assertTrue(ids("bob", "?key=" + OTHER).isEmpty());
        // Sorted by ID DESC, limit=1 returns the first of the full list and offset=1 the second,
        // so paging follows the requested order. The space is sent encoded as %20.
        final List<String> newestFirst = ids("bob", "?order=ID%20DESC");
        assertEquals(newestFirst.get(0), ids("bob", "?order=ID%20DESC&limit=1").get(0));
        assertEquals(newestFirst.get(1), ids("bob", "?order=ID%20DESC&limit=1&offset=1").get(0));
        // an order that is not a plain column list is ignored, not run
        assertEquals(200, plugin.get("bob", "/link?order=ID;DROP%20TABLE%20LINK").status());
        // The listing still works afterwards and still holds bob's link.
        assertTrue(ids("bob", "").contains(onBobsPage));
    }

    @Test
    void updatingALinkNeedsEditOnTheOldAndTheNewPage() throws Exception {
        // Uses a fresh link so that moving it does not disturb the shared ones.
        final String id = plugin.link("alice", MAIN, "1:3", "100");
        // bob cannot edit the old page 100, and alice cannot edit the new page 200; both answer
        // 400. Moving within page 100 to node 1:5 succeeds, and the second read shows it was
        // stored.
        assertEquals(400, plugin.post("bob", "/link/" + id, "{'id':'" + id + "','key':'" + MAIN + "','nodeId':'1:3','refId':'200'}").status());
        assertEquals(400, plugin.post("alice", "/link/" + id, "{'id':'" + id + "','key':'" + MAIN + "','nodeId':'1:3','refId':'200'}").status());
        final JsonNode moved = plugin.post("alice", "/link/" + id, "{'id':'" + id + "','key':'" + MAIN + "','nodeId':'1:5','refId':'100'}").json();
        assertEquals("1:5", moved.get("nodeId").asText());
        assertEquals("1:5", plugin.get("alice", "/link/" + id).json().get("nodeId").asText());
    }

    @Test
    void deletingALinkNeedsEdit() throws Exception {
        final String id = plugin.link("bob", MAIN, "1:4", "200");
        // A refused delete is 401, unlike the 400 of create and update. A successful delete is
        // 204, and the link leaves the list.
        assertEquals(401, plugin.delete("alice", "/link/" + id).status());
        assertEquals(204, plugin.delete("bob", "/link/" + id).status());
        assertFalse(ids("bob", "").contains(id));
    }

    @Test
    void canEditFollowsThePagesEditors() throws Exception {
        // canEdit answers plain text. alice edits page 100, bob only views it, and the admin edits
        // it too. The legacyMacro id form gives false. An unknown numeric id answers 400 rather
        // than false.
        assertEquals("true", plugin.get("alice", "/link/" + onAlicesPage + "/canEdit").body());
        assertEquals("false", plugin.get("bob", "/link/" + onAlicesPage + "/canEdit").body());
        assertEquals("true", plugin.get("admin", "/link/" + onAlicesPage + "/canEdit").body());
        assertEquals("false", plugin.get("admin", "/link/legacyMacro_300_m1/canEdit").body());
        assertEquals(400, plugin.get("admin", "/link/99999/canEdit").status());
    }
}
