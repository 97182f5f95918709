package app.figma.server.api.v100000000.controllers;

import app.figma.server.FigmaHelper;
import app.figma.server.FigmaService;
import app.figma.server.HostHelper;
import app.figma.server.api.v100000000.dto.FigmaErrorDTO;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Control the Figma service servlet for administrators.
 */
@Path("/admin")
public class FigmaAdminController {

    private final static Logger log = LoggerFactory.getLogger(FigmaAdminController.class);

    private final HostHelper helper;
    private final FigmaHelper figmaHelper;

    FigmaAdminController(FigmaHelper figmaHelper, HostHelper helper) {

        this.figmaHelper = figmaHelper;
        this.helper = helper;
    }

    /**
     * Attempt to connect to Figma service using a personal access token.
     *
     * @return {@link Response}
     */
    @GET
    @Path("/connect")
    public Response connect() {
        // Every endpoint here checks global ADMINISTER first and answers 401 before the helper is
        // called. The paths repeat those of FigmaController, except /invalidate.
        if (!helper.hasGlobalPermission(HostHelper.HostPermission.ADMINISTER)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        // Same lookup as /user, but with an empty token.
        return getUserOrError("");
    }

    /**
     * Attempt to get owner of personal access token.
     *
     * @param token A Figma personal access token.
     * @return {@link Response}
     */
    @GET
    @Path("/user")
    public Response user(@QueryParam("token") final String token) {
        if (!helper.hasGlobalPermission(HostHelper.HostPermission.ADMINISTER)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        return getUserOrError(token);
    }

    /**
     * Attempt to check if we have access to the given file or project.
     *
     * @param key  The url key.
     * @param type Document type: file or project.
     * @return {@link Response}
     */
    @GET
    @Path("/check")
    public Response hasAccess(@QueryParam("key") final String key, @QueryParam("type") final String type) {
        if (!helper.hasGlobalPermission(HostHelper.HostPermission.ADMINISTER)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        // The helper builds the whole response, status included.
        return figmaHelper.hasAccess(key, type);
    }

    /**
     * Attempt to validate access to a Figma document.
     *
     * @param token A Figma personal access token.
     * @param key   The document key.
     * @return {@link Response}
     */
    @GET
    @Path("/validate")
    public Response validate(@QueryParam("token") final String token, @QueryParam("key") final String key) {
        if (!helper.hasGlobalPermission(HostHelper.HostPermission.ADMINISTER)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        return figmaHelper.validate(token, key);
    }

    /**
     * Get a file version.
     *
     * @param id           The version id.
     * @param key          The file key.
     * @param forceRefresh true to always refresh.
     * @return {@link Response}
     */
    @GET
    @Path("/version")
    public Response version(
            @QueryParam("id") final String id,
            @QueryParam("key") final String key,
            @QueryParam("forceRefresh") final String forceRefresh) {

        if (!helper.hasGlobalPermission(HostHelper.HostPermission.ADMINISTER)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        // forceRefresh is passed on as the raw query string value, or null when absent. The helper
        // decides what counts as true.
        return figmaHelper.version(id, key, forceRefresh);
    }

    /**
     * Get version history for the given project or file key and options.
     *
     * @param id           The file or project key.
     * @param afterId      Version id up to which to get most recent metadata for.
     * @param beforeId     Version id up to which to get least recent metadata for.
     * @param limit        How many elements must be returned per page.
     * @param forceRefresh true to always refresh.
     * @return {@link Response}
     */
    @GET
    @Path("/versions")
    public Response versions(@QueryParam("key") final String id,
                             @QueryParam("after") final String afterId,
                             @QueryParam("before") final String beforeId,
                             @QueryParam("limit") final String limit,
                             @QueryParam("forceRefresh") final String forceRefresh) {

        if (!helper.hasGlobalPermission(HostHelper.HostPermission.ADMINISTER)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        // limit, after and before stay strings here. Parsing and range checks are left to the
        // helper.
        return figmaHelper.versions(id, afterId, beforeId, limit, forceRefresh);
    }

    /**
     * Get a preview image and layers of the given node for the given version.
     *
     * @param id      The unique identifier of the file to process.
     * @param nodeId  Unique identifier for nodes to retrieve.
     * @param version Unique identifier of version to retrieve.
     * @param scale   The image scaling factor.
     * @param format  The image output format.
     * @return {@link Response}
     */
    @GET
    @Path("/preview")
    public Response preview(
            @QueryParam("key") final String id,
            @QueryParam("nodeId") final String nodeId,
            @QueryParam("revision") final String version,
            @QueryParam("scale") final String scale,
            @QueryParam("format") final String format) {

        if (!helper.hasGlobalPermission(HostHelper.HostPermission.ADMINISTER)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        // Absent query parameters arrive as null and are passed on unchanged.
        return figmaHelper.preview(id, nodeId, version, scale, format);
    }

    /**
     * Get a specific file version preview.
     *
     * @param id           The unique identifier of the file to process.
     * @param version      Unique identifier of version to retrieve.
     * @param scaling      The image scaling factor.
     * @param format       The image output format.
     * @param forceRefresh true to always refresh.
     * @return {@link Response}
     */
    @GET
    @Path("/view")
    public Response view(@QueryParam("id") final String id,
                         @QueryParam("revision") final String version,
                         @QueryParam("scale") final String scaling,
                         @QueryParam("format") final String format,
                         @QueryParam("forceRefresh") final String forceRefresh) {

        if (!helper.hasGlobalPermission(HostHelper.HostPermission.ADMINISTER)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        return figmaHelper.view(id, version, scaling, format, forceRefresh);
    }

    /**
     * Get a specific file version preview for the legacy macro.
     *
     * @param contentId    The content ID.
     * @param macroId      The macro ID.
     * @param scaling      The image scaling factor.
     * @param format       The image output format.
     * @param forceRefresh true to always refresh.
     * @return {@link Response}
     */
    @GET
    @Path("/legacy")
    public Response legacyMacroView(@QueryParam("contentId") final String contentId,
                                    @QueryParam("macroId") final String macroId,
                                    @QueryParam("scale") final String scaling,
                                    @QueryParam("format") final String format,
                                    @QueryParam("forceRefresh") final String forceRefresh) {

        if (!helper.hasGlobalPermission(HostHelper.HostPermission.ADMINISTER)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        return figmaHelper.legacyMacroView(contentId, macroId, scaling, format, forceRefresh);
    }

    /**
     * Download a file version.
     *
     * @param id        The unique identifier of the file to process.
     * @param versionId Unique identifier of version to retrieve.
     * @param scale     The image scaling factor.
     * @param format    The image output format.
     * @return {@link Response}
     */
    @GET
    @Path("/download")
    public Response download(@QueryParam("id") final String id,
                             @QueryParam("revision") final String versionId,
                             @QueryParam("scale") final String scale,
                             @QueryParam("format") final String format) {

        if (!helper.hasGlobalPermission(HostHelper.HostPermission.ADMINISTER)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        return figmaHelper.download(id, versionId, scale, format);
    }

    /**
     * Get the Figma service user or error. This is not considered API response.
     * If an error is detected, the error is not thrown to the client.
     *
     * @param token A Figma personal access token.
     * @return {@link Response}
     */
    private Response getUserOrError(final String token) {
        try {
            // A new FigmaService is built on each call from the given token.
            FigmaService figmaService = new FigmaService(token);

            return Response.ok(figmaService.getUser()).build();
        } catch (Exception exp) {
            // Failures are answered with HTTP 200 and a FigmaErrorDTO, so callers must read the
            // code in the body. An exception message starting with "403" becomes "Invalid token".
            if (null != exp.getMessage() && exp.getMessage().startsWith("403")) {
                return Response.ok(new FigmaErrorDTO(403, "Invalid token")).build();
            }

            // Any other failure is logged, and its message is returned with code 500 inside the
            // body.
            log.error("An unexpected error occurred", exp);
            return Response.ok(new FigmaErrorDTO(500, exp.getMessage())).build();
        }
    }
}
