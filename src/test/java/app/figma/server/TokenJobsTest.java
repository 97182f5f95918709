/*
 * Checks how personal tokens are stored and listed. On create, the owner is always the caller,
 * whatever accountId the body names, and every listed token comes back masked as three asterisks
 * and ten characters. Another account's token reads as absent. Tokens cannot be updated or deleted
 * through /token. The /admin/token routes need an admin; there, every account's tokens can be
 * listed, filtered, paged and managed. All tests share one started plugin, and plugin.token stores
 * a token for a user and returns its id.
 */
package app.figma.server;

import static app.figma.server.Plugin.ALICE_TOKEN;
import static app.figma.server.Plugin.BOB_TOKEN;
import static app.figma.server.Plugin.MAIN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 4 and 5: personal tokens, owned and masked, and the admin's view of every token. */
class TokenJobsTest {
    private static Plugin plugin;

    @BeforeAll
    static void start() throws Exception {
        plugin = Plugin.start();
    }

    @AfterAll
    static void stop() throws Exception {
        plugin.close();
    }

    /**
     * Collects the named field, as text, from each item in the "values" array of a page.
     */
    private static List<String> field(final JsonNode page, final String name) {
        final List<String> result = new ArrayList<>();
        page.get("values").forEach(item -> result.add(item.get(name).asText()));
        return result;
    }

    @Test
    void aStoredTokenBelongsToTheCallerAndIsListedMaskedToThemAlone() throws Exception {
        // The body claims bob's account, but the expected answer names alice, so the caller
        // decides the owner.
        final JsonNode created = plugin.post("alice", "/token",
                "{'name':'work','token':'" + ALICE_TOKEN + "','accountId':'user-bob'}").json();
        assertEquals("user-alice", created.get("accountId").asText());
        assertEquals("***0123456789", created.get("token").asText());
        // Bob stores a token so the next lines can check that alice's list leaves it out.
        plugin.token("bob", BOB_TOKEN);

        final JsonNode mine = plugin.get("alice", "/token").json();
        assertTrue(field(mine, "name").contains("work"));
        assertTrue(field(mine, "accountId").stream().allMatch("user-alice"::equals));
        // "***9876543210" is the masked form of bob's token, as the admin test also uses it.
        assertFalse(field(mine, "token").contains("***9876543210"));
        assertTrue(field(mine, "token").stream().allMatch(token -> token.matches("\\*\\*\\*.{10}")));
    }

    @Test
    void anotherAccountsTokenIsNotFoundAndTokensCannotBeChangedHere() throws Exception {
        final String bobs = plugin.token("bob", BOB_TOKEN);
        // Another account's token gives 404 rather than 401: to alice it does not exist.
        assertEquals(404, plugin.get("alice", "/token/" + bobs).status());
        assertEquals("bob token", plugin.get("bob", "/token/" + bobs).json().get("name").asText());
        // Even the owner gets 401 on update and delete here. The read that follows confirms the
        // refused delete kept the token.
        assertEquals(401, plugin.post("bob", "/token/" + bobs, "{'id':'" + bobs + "','name':'x','token':'" + BOB_TOKEN + "'}").status());
        assertEquals(401, plugin.delete("bob", "/token/" + bobs).status());
        assertEquals(200, plugin.get("bob", "/token/" + bobs).status());
    }

    @Test
    void aTokenWithoutANameOrWithAnIdIsABadRequest() throws Exception {
        // A create without a name, or with an id in the body, is expected to give 400.
        assertEquals(400, plugin.post("alice", "/token", "{'token':'" + ALICE_TOKEN + "'}").status());
        assertEquals(400, plugin.post("alice", "/token", "{'id':'5','name':'n','token':'" + ALICE_TOKEN + "'}").status());
    }

    @Test
    void adminTokensNeedAdminister() throws Exception {
        final String bobs = plugin.token("bob", BOB_TOKEN);
        // Alice is not an admin, so each /admin/token route gives 401.
        assertEquals(401, plugin.get("alice", "/admin/token").status());
        assertEquals(401, plugin.get("alice", "/admin/token/" + bobs).status());
        assertEquals(401, plugin.post("alice", "/admin/token", "{'name':'n','token':'" + ALICE_TOKEN + "'}").status());
        assertEquals(401, plugin.delete("alice", "/admin/token/" + bobs).status());
    }

    @Test
    void anAdminListsEveryAccountsTokensFilteredByName() throws Exception {
        plugin.token("alice", ALICE_TOKEN);
        plugin.token("bob", BOB_TOKEN);
        final JsonNode all = plugin.get("admin", "/admin/token").json();
        assertTrue(field(all, "accountId").containsAll(List.of("user-alice", "user-bob")));
        // The filter is written in capitals yet the expected names start with lowercase "bob", so
        // the filter is expected to ignore case.
        final JsonNode bobs = plugin.get("admin", "/admin/token?filter=BOB").json();
        assertTrue(bobs.get("size").asInt() > 0);
        assertTrue(field(bobs, "name").stream().allMatch(name -> name.startsWith("bob")));
    }

    @Test
    void aPageOfTokensTellsItsStartTotalAndWhetherItIsTheLast() throws Exception {
        plugin.token("alice", ALICE_TOKEN);
        plugin.token("bob", BOB_TOKEN);
        final int total = plugin.get("admin", "/admin/token").json().get("total").asInt();
        // Both tokens above exist, so total is at least 2. One item per page then cannot be the
        // last page: with total 4, size is 1 and last is false.
        final JsonNode first = plugin.get("admin", "/admin/token?limit=1&order=ID").json();
        assertEquals(1, first.get("size").asInt());
        assertEquals(total, first.get("total").asInt());
        assertFalse(first.get("last").asBoolean());
        // Starting at the final item gives start equal to the offset and last true. With total 4,
        // the offset is 3 and start is 3, one item remains, and five are allowed.
        final JsonNode last = plugin.get("admin", "/admin/token?limit=5&offset=" + (total - 1)).json();
        assertEquals(total - 1, last.get("start").asInt());
        assertTrue(last.get("last").asBoolean());
    }

    @Test
    void anAdminCreatesReadsUpdatesAndDeletesTokens() throws Exception {
        // As on /token, an admin's create is owned by the caller, user-admin, not by the account
        // named in the body.
        final JsonNode created = plugin.post("admin", "/admin/token", "{'name':'shared','token':'" + BOB_TOKEN + "','accountId':'user-bob'}").json();
        final String id = created.get("id").asText();
        assertEquals("user-admin", created.get("accountId").asText());
        assertEquals("shared", plugin.get("admin", "/admin/token/" + id).json().get("name").asText());

        // a masked token keeps the stored one, which still reads the file
        final JsonNode renamed = plugin.post("admin", "/admin/token/" + id, "{'id':'" + id + "','name':'renamed','token':'***9876543210'}").json();
        assertEquals("renamed", renamed.get("name").asText());
        assertEquals("user-admin", renamed.get("accountId").asText());
        assertEquals("true", plugin.get("admin", "/check?key=" + MAIN + "&type=edit").body());
        // An update with no token field at all is also expected to keep the stored token and
        // change only the name.
        assertEquals("again", plugin.post("admin", "/admin/token/" + id, "{'id':'" + id + "','name':'again'}").json().get("name").asText());

        // An id in the body that differs from the path's gives 400. So does an id that matches the
        // path but names no record, rather than 404.
        assertEquals(400, plugin.post("admin", "/admin/token/" + id, "{'id':'999','name':'x','token':'***9876543210'}").status());
        assertEquals(400, plugin.post("admin", "/admin/token/99999", "{'id':'99999','name':'x','token':'***9876543210'}").status());

        assertEquals(204, plugin.delete("admin", "/admin/token/" + id).status());
        assertFalse(field(plugin.get("admin", "/admin/token").json(), "id").contains(id));
        // After the delete, the edit check on MAIN answers "false" where it answered "true" while
        // the token was stored.
        assertEquals("false", plugin.get("admin", "/check?key=" + MAIN + "&type=edit").body());
    }
}
