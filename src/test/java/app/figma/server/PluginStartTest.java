/*
 * Checks that cache settings stored through /cache apply only from the next start over the same
 * database, and how cached views are dropped. Each test starts the plugin twice over one temporary
 * folder. A view that still answers 200 after every token is deleted must have come from the
 * cache; 404 shows it needed a token. withTheApiDown swaps the API base URL to a closed port,
 * which tells cached answers from live ones.
 */
package app.figma.server;

import static app.figma.server.Plugin.ALICE_TOKEN;
import static app.figma.server.Plugin.MAIN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Jobs 13 and 15: at each start the plugin builds its caches from the stored cache settings, so a
 * view stays served after every token is gone until it is refreshed, invalidated or flushed.
 */
class PluginStartTest {

    /**
     * id comes last so the link id can be appended directly.
     */
    private static final String VIEW = "/view?scale=1&format=svg&id=";

    /** Stores Alice's token, views the link afresh and then deletes the token; gives the next view's status. */
    private static int viewAfterTokensAreGone(final Plugin plugin, final String link) throws Exception {
        // forceRefresh makes the view fetch anew while the token exists, so an active cache holds
        // a fresh entry. The token is then deleted through the admin path. The returned status is
        // 200 only if the view is served without any token.
        final String token = plugin.token("alice", ALICE_TOKEN);
        assertEquals(200, plugin.get("alice", VIEW + link + "&forceRefresh=true").status());
        assertEquals(204, plugin.delete("admin", "/admin/token/" + token).status());
        return plugin.get("alice", VIEW + link).status();
    }

    /** Points the plugin's design-file client at a closed port while the call runs. */
    private static <T> T withTheApiDown(final java.util.concurrent.Callable<T> call) throws Exception {
        // The old value is restored in finally, so later requests reach the API again even when an
        // assertion inside fails.
        final String api = System.getProperty("figma.api.url");
        // Nothing listens on port 1. FigmaAPI reads this property on each request, so the change
        // applies at once.
        System.setProperty("figma.api.url", "http://localhost:1");
        try {
            return call.call();
        } finally {
            System.setProperty("figma.api.url", api);
        }
    }

    @Test
    void theNextStartBuildsTheCachesFromTheStoredSettings() throws Exception {
        final Path db = Files.createTempDirectory("figma-db");
        final String link;
        try (Plugin plugin = Plugin.start(db)) {
            plugin.token("alice", ALICE_TOKEN);
            link = plugin.link("alice", MAIN, "1:3", "100");
            // With no stored cache settings, versions are fetched live: 200 normally and 404 while
            // the API is down.
            assertEquals(200, plugin.get("alice", "/versions?key=" + MAIN).status());
            assertEquals(404, withTheApiDown(() -> plugin.get("alice", "/versions?key=" + MAIN).status()));
            // Removes the token stored above, which in this fresh database is expected to have id
            // 1.
            plugin.delete("admin", "/admin/token/1");
            assertEquals(404, viewAfterTokensAreGone(plugin, link));
            // Settings stored during a run do not apply yet, so the view still needs a token.
            plugin.post("admin", "/cache", "{'enabled':true,'timeout':10,'maxEntries':100,'expirationPolicy':'EXPIRE_AFTER_WRITE'}");
            assertEquals(404, viewAfterTokensAreGone(plugin, link));
        }
        // Second start over the same folder. The link survives, and caches built from the stored
        // settings serve versions while the API is down. The view also outlives its token.
        try (Plugin plugin = Plugin.start(db)) {
            assertEquals("100", plugin.get("alice", "/link/" + link).json().get("refId").asText());
            final String token = plugin.token("alice", ALICE_TOKEN);
            assertEquals(200, plugin.get("alice", "/versions?key=" + MAIN).status());
            assertEquals(200, withTheApiDown(() -> plugin.get("alice", "/versions?key=" + MAIN).status()));
            plugin.delete("admin", "/admin/token/" + token);
            assertEquals(200, viewAfterTokensAreGone(plugin, link));
        }
    }

    @Test
    void forceRefreshInvalidateAndASettingsUpdateDropCachedViews() throws Exception {
        final Path db = Files.createTempDirectory("figma-db");
        final String link;
        final String settings;
        try (Plugin plugin = Plugin.start(db)) {
            plugin.token("alice", ALICE_TOKEN);
            link = plugin.link("alice", MAIN, "1:3", "100");
            // EXPIRE_AFTER_READ settings saved in the first run and applied from the second. Their
            // id is kept for the update further down.
            settings = plugin.post("admin", "/cache", "{'enabled':true,'timeout':10,'maxEntries':100,'expirationPolicy':'EXPIRE_AFTER_READ'}")
                    .json().get("id").asText();
        }
        try (Plugin plugin = Plugin.start(db)) {
            // Removes the token kept from the first run, as in the other test.
            plugin.delete("admin", "/admin/token/1");
            assertEquals(200, viewAfterTokensAreGone(plugin, link));
            // forceRefresh bypasses and drops the cached view, and with no token left the fetch
            // fails.
            assertEquals(404, plugin.get("alice", VIEW + link + "&forceRefresh=true").status());

            assertEquals(200, viewAfterTokensAreGone(plugin, link));
            // invalidate answers 204 and removes the cached view for that scale, format and id.
            assertEquals(204, plugin.get("alice", "/invalidate?scale=1&format=svg&id=" + link).status());
            assertEquals(404, plugin.get("alice", VIEW + link).status());

            assertEquals(200, viewAfterTokensAreGone(plugin, link));
            // Updating the stored settings drops the cached views as well.
            plugin.post("admin", "/cache/" + settings, "{'id':'" + settings + "','enabled':true,'timeout':10}");
            assertEquals(404, plugin.get("alice", VIEW + link).status());

            // invalidate drops the cached image too: with the API down only the metadata comes back
            plugin.token("alice", ALICE_TOKEN);
            // A fresh token and a forced view fill the cache before the API goes down.
            assertEquals(200, plugin.get("alice", VIEW + link + "&forceRefresh=true").status());
            withTheApiDown(() -> {
                // Served wholly from the cache, image included.
                assertFalse(plugin.get("alice", VIEW + link).json().get("content").isNull());
                plugin.get("alice", "/invalidate?scale=1&format=svg&id=" + link);
                assertTrue(plugin.get("alice", VIEW + link).json().get("content").isNull());
                return null;
            });
        }
    }
}
