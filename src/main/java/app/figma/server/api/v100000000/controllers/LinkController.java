/*
 * Serves REST endpoints under /link that read, create, update and delete link records, each tied
 * to a reference through its refId. The base-class permission hooks return true, so each endpoint
 * asks the host helper for read or edit permission on the link's refId itself. Create and update
 * also need a stored token of the current user that the Figma client validates for the link's key,
 * found by getTokenByKey. Create fills a missing revision with the latest version id from the
 * Figma client. A ResponseStatusException from the base class is turned into a response by
 * toResponseStatus.
 */
package app.figma.server.api.v100000000.controllers;

import app.figma.server.Figma;
import app.figma.server.HostHelper;
import app.figma.server.api.v100000000.dto.FigmaVersionDTO;
import app.figma.server.api.v100000000.dto.LinkDTO;
import app.figma.server.api.v100000000.dto.PageDTO;
import app.figma.server.api.v100000000.dto.UserDTO;
import app.figma.server.api.v100000000.helpers.Page;
import app.figma.server.api.v100000000.services.LinkService;
import app.figma.server.api.v100000000.services.TokenService;
import app.figma.server.entities.Link;
import app.figma.server.entities.Token;

import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import net.java.ao.Query;

import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

@Path("/link")
public class LinkController extends AbstractController<Link, LinkDTO> {

    /**
     * Holds the stored tokens that getTokenByKey searches by the current user's account id.
     */
    private final TokenService tokenService;

    /**
     * Validates a token against a link's key and supplies the latest version id when a link is
     * created without a revision.
     */
    private final Figma figma;

    LinkController(HostHelper helper, LinkService service, TokenService tokenService, Figma figma) {

        super(service, helper);

        this.tokenService = tokenService;
        this.figma = figma;
    }

    /**
     * All three hooks return true, so the base-class checks pass and permission is decided per
     * endpoint from the refId.
     */
    @Override
    protected boolean isAllowed(RequestType action, UriInfo context) {

        return true;
    }

    @Override
    protected boolean isAllowed(RequestType action, int id) {

        return true;
    }

    @Override
    protected boolean isAllowed(RequestType action, LinkDTO item) {

        return true;
    }

    /**
     * Answers 200 with true or false for an existing link that has a refId, based on edit
     * permission for that refId. A missing link, or one without a refId, gets 400.
     */
    @GET
    @Path("/{id}/canEdit")
    public Response canEdit(@PathParam("id") String id) {

        // Legacy macro links are never editable
        if (id.startsWith("legacyMacro")) {

            return Response.ok(false).build();
        }

        // Any id that does not start with legacyMacro must be numeric; otherwise Integer.parseInt
        // throws NumberFormatException, which this method does not catch.
        Link result = this.service.findById(Integer.parseInt(id));

        if (null != result) {

            String refId = result.getRefId();

            if (null != refId) {

                return Response.ok(this.helper.hasEntityEditPermission(refId)).build();
            }
        }

        return Response.status(Response.Status.BAD_REQUEST).build();
    }

    @GET
    @Path("/")
    @Produces(MediaType.APPLICATION_JSON)
    public Response readRequest(@Context UriInfo ctx) {

        try {

            final PageDTO<LinkDTO> result = super.read(ctx);

            // Filtering runs after the base read, and PageDTO.from rebuilds the page from what
            // remains, so links without a refId and links the caller cannot read are dropped from
            // the result.
            final List<LinkDTO> linksAccessibleToUser = result.getValues().stream()
                .filter((item) -> null != item.getRefId() && this.helper.hasEntityReadPermission(item.getRefId()))
                .collect(Collectors.toList());

            return Response.ok(PageDTO.from(linksAccessibleToUser)).build();

        } catch (ResponseStatusException exception) {

            return this.toResponseStatus(exception);
        }
    }

    @GET
    @Path("/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response readRequest(@PathParam("id") int id) {

        try {

            final LinkDTO result = super.read(id);

            if (null != result) {

                boolean isAuthorized = (null != result.getRefId())
                    && this.helper.hasEntityReadPermission(result.getRefId());

                if (isAuthorized) {

                    return Response.ok(result).build();
                }
            }

            // A missing link and one the caller cannot read both end here with 404.
            return Response.status(Response.Status.NOT_FOUND).build();

        } catch (ResponseStatusException exception) {

            return this.toResponseStatus(exception);
        }
    }

    @POST
    @Path("/")
    public Response createRequest(LinkDTO item) {

        try {

            // Both fields are needed: refId for the permission check and key for the token lookup.
            if (null == item.getKey() || null == item.getRefId()) {

                return Response.status(Response.Status.BAD_REQUEST).build();
            }

            boolean isAuthorized = this.helper.hasEntityEditPermission(item.getRefId());

            if (isAuthorized) {

                final Token token = getTokenByKey(item.getKey());

                if (null != token) {

                    // Only when the client sent no revision is the latest version fetched; if the
                    // Figma client returns null, the link is created without a revision.
                    if (null == item.getRevision()) {

                        final FigmaVersionDTO latestVersion = this.figma
                            .latestVersion(token.getToken(), item.getKey(), true);

                        if (null != latestVersion) {

                            item.setRevision(latestVersion.getId());
                        }
                    }

                    final LinkDTO result = super.create(item);

                    return Response.ok(result).build();
                }

                // A missing token and missing edit permission both give 400.
                return Response.status(Response.Status.BAD_REQUEST).build();
            }

            return Response.status(Response.Status.BAD_REQUEST).build();

        } catch (ResponseStatusException exception) {

            return this.toResponseStatus(exception);
        }
    }

    @POST
    @Path("/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response updateRequest(@PathParam("id") int id, LinkDTO item) {

        try {

            if (null == item.getKey() || null == item.getRefId()) {

                return Response.status(Response.Status.BAD_REQUEST).build();
            }

            final LinkDTO current = super.read(id);

            // The caller needs edit permission on both the stored link's refId and the new refId,
            // so a link cannot be moved to a reference the caller may not edit. When no link
            // exists with this id, only the new refId is checked.
            final boolean isAuthorized = (null == current || this.helper.hasEntityEditPermission(current.getRefId()))
                && this.helper.hasEntityEditPermission(item.getRefId());

            if (isAuthorized) {

                // The token is only checked for existence here; update does not fetch a revision,
                // so the revision stays as sent.
                final Token token = getTokenByKey(item.getKey());

                if (null != token) {

                    final LinkDTO result = super.update(id, item);

                    return Response.ok(result).build();
                }

                return Response.status(Response.Status.BAD_REQUEST).build();
            }

            return Response.status(Response.Status.BAD_REQUEST).build();

        } catch (ResponseStatusException exception) {

            return this.toResponseStatus(exception);
        }
    }

    @DELETE
    @Path("/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response removeRequest(@PathParam("id") int id) {

        try {
            final LinkDTO result = super.read(id);
            // A missing link counts as unauthorized, so deleting an unknown id returns 401 rather
            // than 404.
            final boolean isAuthorized = null != result && this.helper.hasEntityEditPermission(result.getRefId());

            if (!isAuthorized) {

                throw new ResponseStatusException(HttpStatus.UNAUTHORIZED);
            }

            super.remove(id);

            return Response.noContent().build();

        } catch (ResponseStatusException exception) {

            return this.toResponseStatus(exception);
        }
    }

    /**
     * Loads the current user's tokens by ACCOUNT_ID and returns the first one that figma.validate
     * accepts for the key, checking them in order. Returns null if the user has no tokens or none
     * passes.
     */
    private Token getTokenByKey(final String key) {
        final UserDTO user = this.helper.getUser();

        final Page<Token> tokens = this.tokenService
            .findAll(Query.select().where("ACCOUNT_ID = ?", user.getAccountId()));
 
        return tokens.getValues().stream()
            .filter((token) -> this.figma.validate(token.getToken(), key, false))
            .findFirst().orElse(null);
    }

    @Override
    protected Query toQuery(UriInfo ctx) {

        // Maps each query parameter to a WHERE clause. For example, ?refId=abc adds REF_ID = ?
        // bound to abc, and ?fooBar=1 adds FOOBAR = ? bound to 1. An id value is parsed as an
        // integer, so a non-numeric id throws NumberFormatException.
        return super.toQuery(ctx, null, (key, value, query) -> {
            
            switch (key) {

                case "id":
                    return this.addWhereClause(query, "ID = ?", Integer.parseInt(value));

                case "entityId":
                    return this.addWhereClause(query, "ENTITY_ID = ?", value);

                case "nodeId":
                    return this.addWhereClause(query, "NODE_ID = ?", value);

                case "refId":
                    return this.addWhereClause(query, "REF_ID = ?", value);

                default:
                    // Only plain identifiers may become column names
                    if (!key.matches("[A-Za-z0-9_]+")) {
                        return query;
                    }
                    return this.addWhereClause(query, String.format("%s = ?", key.toUpperCase()), value);
            }
        });
    }
}
