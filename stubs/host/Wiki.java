/*
 * Stand-in for the wiki host's services that the plugin calls: global settings, pages, their
 * macros and permissions, all read from a JSON data file (see stubs/wiki-data.json).
 */
package host;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.MacroInstance;
import com.atlassian.confluence.api.model.content.MacroParameterInstance;
import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.api.service.content.ContentMacroService;
import com.atlassian.confluence.api.service.content.ContentService;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.settings.Settings;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.user.User;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class Wiki implements PermissionManager, SettingsManager, ContentService, ContentMacroService {

    private final JsonNode data;

    public Wiki(final File dataFile) throws IOException {
        data = new ObjectMapper().readTree(dataFile);
    }

    /** The user signed in under that name, or null. */
    public ConfluenceUser user(final String name) {
        final JsonNode user = find(data.path("users"), "name", name);
        return null != user ? new ConfluenceUser(user.path("key").asText()) : null;
    }

    @Override
    public Settings getGlobalSettings() {
        return new Settings(data.path("baseUrl").asText());
    }

    @Override
    public boolean hasPermission(final User user, final Permission permission, final Object target) {
        if (!(user instanceof ConfluenceUser)) {
            return false;
        }
        final String key = ((ConfluenceUser) user).getKey().getStringValue();
        if (TARGET_APPLICATION == target) {
            final JsonNode found = find(data.path("users"), "key", key);
            return null != found && contains(found.path("permissions"), permission.getName());
        }
        final JsonNode page = target instanceof Content ? page(((Content) target).getId()) : null;
        if (null == page) {
            return false;
        }
        // Only the page's own editors and viewers lists decide here, with edit implying view and
        // every other permission refused on a page; the host also weighs space permissions and
        // group membership.
        final boolean editor = contains(page.path("editors"), key);
        return Permission.EDIT.getName().equals(permission.getName()) ? editor
                : Permission.VIEW.getName().equals(permission.getName()) && (editor || contains(page.path("viewers"), key));
    }

    @Override
    public ContentFinder find() {
        return new ContentFinder() {
            private ContentId id;

            @Override
            public ContentFinder withId(final ContentId contentId) {
                id = contentId;
                return this;
            }

            @Override
            public Optional<Content> fetch() {
                return Optional.ofNullable(page(id)).map(page -> new Content(id));
            }
        };
    }

    @Override
    public MacroInstanceFinder findInContent(final ContentId contentId) {
        return new MacroInstanceFinder() {
            private String macroId;

            @Override
            public MacroInstanceFinder withMacroId(final String id) {
                macroId = id;
                return this;
            }

            @Override
            public Optional<MacroInstance> fetch() {
                final JsonNode page = page(contentId);
                final JsonNode macro = null != page ? page.path("macros").get(macroId) : null;
                if (null == macro) {
                    return Optional.empty();
                }
                final Map<String, MacroParameterInstance> parameters = new HashMap<>();
                for (final Iterator<Map.Entry<String, JsonNode>> it = macro.getFields(); it.hasNext(); ) {
                    final Map.Entry<String, JsonNode> parameter = it.next();
                    parameters.put(parameter.getKey(), new MacroParameterInstance(parameter.getValue().asText()));
                }
                return Optional.of(new MacroInstance(parameters));
            }
        };
    }

    private JsonNode page(final ContentId id) {
        return null != id ? find(data.path("pages"), "id", String.valueOf(id.asLong())) : null;
    }

    /** The first item whose field has that value, or null; also used by FigmaApiStandIn. */
    static JsonNode find(final JsonNode items, final String field, final String value) {
        for (final JsonNode item : items) {
            if (item.path(field).asText().equals(value)) {
                return item;
            }
        }
        return null;
    }

    static boolean contains(final JsonNode items, final String value) {
        for (final JsonNode item : items) {
            if (item.asText().equals(value)) {
                return true;
            }
        }
        return false;
    }
}
