/*
 * Checks that the admin user can create, read, list, update and delete design-panel settings and
 * cache settings through the plugin's HTTP routes, and that plain users get 401 on every one of
 * those routes. Each test reads the id the server returned on create and uses it for later calls.
 * All four tests share one started plugin, so settings one test leaves behind are visible to the
 * next.
 */
package app.figma.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.codehaus.jackson.JsonNode;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 12 and 13: design-panel and cache settings, for administrators only. */
class SettingsJobsTest {
    /**
     * Started once before all tests and closed once after them, so stored records outlive each
     * test.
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
    void anAdminKeepsTheDesignPanelSettings() throws Exception {
        final JsonNode created = plugin.post("admin", "/settings", "{'designPanelVisibility':'SELECTED_PROJECTS','designPanelProjects':[3,7]}").json();
        final String id = created.get("id").asText();
        assertEquals("[3,7]", created.get("designPanelProjects").toString());
        assertEquals("SELECTED_PROJECTS", plugin.get("admin", "/settings/" + id).json().get("designPanelVisibility").asText());

        // This update sends no visibility and an empty project list. The test expects visibility
        // to come back as ALL_PROJECTS rather than the SELECTED_PROJECTS stored before.
        final JsonNode updated = plugin.post("admin", "/settings/" + id, "{'id':'" + id + "','designPanelProjects':[]}").json();
        assertEquals("ALL_PROJECTS", updated.get("designPanelVisibility").asText());
        assertEquals(0, updated.get("designPanelProjects").size());
        // Filtering the list by id gives a page whose size counts the matches, here the one
        // record.
        assertEquals(1, plugin.get("admin", "/settings?id=" + id).json().get("size").asInt());

        assertEquals(204, plugin.delete("admin", "/settings/" + id).status());
        // A size of 0 needs every test in this class to leave no settings behind; the refused
        // posts below are expected to create none.
        assertEquals(0, plugin.get("admin", "/settings").json().get("size").asInt());
    }

    @Test
    void settingsAreRefusedToPlainUsers() throws Exception {
        assertEquals(401, plugin.get("alice", "/settings").status());
        // An id that may not exist still gives 401, not 404, so refusal is expected whatever the
        // id.
        assertEquals(401, plugin.get("alice", "/settings/1").status());
        assertEquals(401, plugin.post("alice", "/settings", "{'designPanelProjects':[1]}").status());
        assertEquals(401, plugin.delete("alice", "/settings/1").status());
    }

    @Test
    void anAdminKeepsTheCacheSettings() throws Exception {
        final JsonNode created = plugin.post("admin", "/cache", "{'enabled':true,'timeout':5,'maxEntries':20,'expirationPolicy':'EXPIRE_AFTER_READ'}").json();
        final String id = created.get("id").asText();
        assertEquals(20, plugin.get("admin", "/cache/" + id).json().get("maxEntries").asInt());
        // A partial update: the body carries only the id, enabled and timeout.
        final JsonNode updated = plugin.post("admin", "/cache/" + id, "{'id':'" + id + "','enabled':false,'timeout':9}").json();
        assertEquals(9, updated.get("timeout").asInt());
        assertEquals(false, updated.get("enabled").asBoolean());
        // The same update without an id in the body is expected to give 400.
        assertEquals(400, plugin.post("admin", "/cache/" + id, "{'enabled':true}").status());
        // Still one record, so the rejected update added nothing.
        assertEquals(1, plugin.get("admin", "/cache").json().get("size").asInt());
        assertEquals(204, plugin.delete("admin", "/cache/" + id).status());
        assertEquals(0, plugin.get("admin", "/cache").json().get("size").asInt());
    }

    @Test
    void cacheSettingsAreRefusedToPlainUsers() throws Exception {
        assertEquals(401, plugin.get("bob", "/cache").status());
        assertEquals(401, plugin.post("bob", "/cache", "{'enabled':true}").status());
        assertEquals(401, plugin.post("bob", "/cache/1", "{'id':'1','enabled':true}").status());
        assertEquals(401, plugin.delete("bob", "/cache/1").status());
    }
}
