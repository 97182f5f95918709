package app.figma.server.api.v100000000.controllers;

import app.figma.server.HostHelper;
import app.figma.server.api.v100000000.dto.CacheSettingsDTO;
import app.figma.server.api.v100000000.services.CacheSettingsService;
import app.figma.server.entities.CacheSettings;

import com.atlassian.cache.CacheManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.springframework.web.server.ResponseStatusException;

/**
 * Control the cache settings resource servlet.
 */
@Path("/cache")
public class CacheSettingsController extends DefaultController<CacheSettings, CacheSettingsDTO> {

    private final CacheManager cacheManager;

    CacheSettingsController(HostHelper helper, CacheSettingsService cacheSettingsService,
                            @ComponentImport CacheManager cacheManager) {

        super(cacheSettingsService, helper);
        this.cacheManager = cacheManager;
    }

    /**
     * Checks if the request is allowed.
     *
     * @param action  {@link app.figma.server.api.v100000000.controllers.AbstractController.RequestType }
     * @param context {@link UriInfo}
     * @return Return true if user is allowed to perform the requested operation, otherwise false.
     */
    @Override
    protected boolean isAllowed(final AbstractController.RequestType action, final UriInfo context) {
        // The action is ignored. Every operation on cache settings needs global ADMINISTER,
        // whichever overload is used.
        return hasGlobalPermission(HostHelper.HostPermission.ADMINISTER);
    }

    /**
     * Checks if the request is allowed.
     *
     * @param action {@link app.figma.server.api.v100000000.controllers.AbstractController.RequestType }
     * @param id     The object id.
     * @return true if user is allowed to perform the requested operation, otherwise false.
     */
    @Override
    protected boolean isAllowed(final AbstractController.RequestType action, final int id) {
        // Same rule as the UriInfo overload: ADMINISTER for every action.
        return hasGlobalPermission(HostHelper.HostPermission.ADMINISTER);
    }

    /**
     * Checks if the request is allowed.
     *
     * @param action {@link app.figma.server.api.v100000000.controllers.AbstractController.RequestType }
     * @param object The cache settings.
     * @return true if user is allowed to perform the requested operation, otherwise false.
     */
    @Override
    protected boolean isAllowed(final AbstractController.RequestType action, final CacheSettingsDTO object) {
        // Same rule as the other overloads: ADMINISTER for every action, including create and
        // update bodies.
        return hasGlobalPermission(HostHelper.HostPermission.ADMINISTER);
    }

    /**
     * Update the resource by posting to the resource servlet and flush the caches.
     *
     * @param id   Database primary key.
     * @param item {@link CacheSettingsDTO}
     * @return {@link Response}
     */
    @Override
    @POST
    @Path("/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response updateRequest(@PathParam("id") final int id, final CacheSettingsDTO item) {
        try {
            // Calls update rather than super.updateRequest, so a failure still arrives as
            // ResponseStatusException and the flush below is skipped.
            CacheSettingsDTO result = super.update(id, item);

            // Runs only after the settings were saved, so cached values built from the old
            // settings are dropped.
            cacheManager.flushCaches();

            return Response.ok(result).build();
        } catch (ResponseStatusException exception) {
            return toResponseStatus(exception);
        }
    }
}
