/*
 * Confluence host adapter for the shared plugin code. It reports the application name and base
 * URL, identifies the current user, and answers permission questions. Every check uses the user
 * bound to the current request thread and asks Confluence's permission manager. Entity checks
 * first look up the content by id and grant access only when the content exists and the user holds
 * view or edit permission on it.
 */
package app.figma.server.confluence;

import app.figma.server.HostHelper;
import app.figma.server.api.v100000000.dto.UserDTO;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.api.service.content.ContentService;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.plugin.spring.scanner.annotation.component.ConfluenceComponent;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.atlassian.user.User;

import java.security.SecureRandom;
import java.util.Optional;

@ConfluenceComponent
public class ConfluenceHelper implements HostHelper {

    private final PermissionManager permissionManager;

    private final SettingsManager settingsManager;

    private final ContentService contentService;

    ConfluenceHelper(@ConfluenceImport final PermissionManager permissionManager, @ConfluenceImport final SettingsManager settingsManager, @ConfluenceImport final ContentService contentService) {
        this.permissionManager = permissionManager;
        this.settingsManager = settingsManager;
        this.contentService = contentService;
    }

    @Override
    public ApplicationNames getApplicationName() {
        return ApplicationNames.CONFLUENCE;
    }

    @Override
    public String getBaseURL() {
        // Read from the global settings on each call, so changes to the base URL take effect at
        // once.
        return this.settingsManager.getGlobalSettings().getBaseUrl();
    }

    @Override
    public UserDTO getUser() {
        // The user comes from a thread-local, so this only works on a thread with an authenticated
        // user bound. If get returns null, getKey throws NullPointerException.
        final ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        return new UserDTO(user.getKey().getStringValue());
    }

    @Override
    public SecureRandom getRandomGenerator() {
        // A new generator is built on every call; none is shared between callers.
        return new SecureRandom();
    }

    @Override
    public boolean hasGlobalPermission(final HostHelper.HostPermission hostPermission) {
        // The host permission is matched to a Confluence permission by its enum constant name, so
        // the mapping depends on the two names matching.
        final Permission permission = Permission.forName(hostPermission.name());
        final User user = AuthenticatedUserThreadLocal.get();
        // Checked against the application as a whole, not against any page or space.
        return this.permissionManager.hasPermission(user, permission, PermissionManager.TARGET_APPLICATION);
    }

    @Override
    public boolean hasEntityReadPermission(final String refId) {
        final User user = AuthenticatedUserThreadLocal.get();
        // The ref id is read as a Confluence content id. Content that is not found yields false
        // instead of an error.
        final Optional<Content> content = this.contentService.find().withId(ContentId.valueOf(refId)).fetch();
        final Content page = content.orElse(null);
        return (null != page && this.permissionManager.hasPermission(user, Permission.VIEW, page));
    }

    @Override
    public boolean hasEntityEditPermission(final String refId) {
        final User user = AuthenticatedUserThreadLocal.get();
        final Optional<Content> content = this.contentService.find().withId(ContentId.valueOf(refId)).fetch();
        final Content page = content.orElse(null);
        // Same lookup as the read check, but edit permission is required.
        return (null != page && this.permissionManager.hasPermission(user, Permission.EDIT, page));
    }

}
