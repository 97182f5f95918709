/*
 * Exposes the settings entity through the generic DefaultController endpoints under /settings, and
 * every access check requires the ADMINISTER or SYSTEM_ADMIN global permission.
 */
package app.figma.server.api.v100000000.controllers;

import app.figma.server.HostHelper;
import app.figma.server.api.v100000000.dto.SettingsDTO;
import app.figma.server.api.v100000000.services.SettingsService;
import app.figma.server.entities.Settings;

import javax.ws.rs.Path;
import javax.ws.rs.core.UriInfo;

@Path("/settings")
public class SettingsController extends DefaultController<Settings, SettingsDTO> {

    SettingsController(SettingsService settingsService, HostHelper helper) {

        super(settingsService, helper);
    }

    /**
     * All three hooks apply the same rule, so neither the request type nor the arguments affect
     * the outcome.
     */
    @Override
    protected boolean isAllowed(RequestType action, UriInfo context) {

        return this.hasGlobalPermission(HostHelper.HostPermission.ADMINISTER) ||
            this.hasGlobalPermission(HostHelper.HostPermission.SYSTEM_ADMIN);
    }

    @Override
    protected boolean isAllowed(RequestType action, int id) {

        return this.hasGlobalPermission(HostHelper.HostPermission.ADMINISTER) ||
            this.hasGlobalPermission(HostHelper.HostPermission.SYSTEM_ADMIN);
    }

    @Override
    protected boolean isAllowed(RequestType action, SettingsDTO item) {

        return this.hasGlobalPermission(HostHelper.HostPermission.ADMINISTER) ||
            this.hasGlobalPermission(HostHelper.HostPermission.SYSTEM_ADMIN);
    }
}
