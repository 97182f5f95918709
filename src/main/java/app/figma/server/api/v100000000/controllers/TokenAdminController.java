/*
 * Gives administrators REST access to all stored tokens under /admin/token, on top of
 * DefaultController, and each permission hook requires the ADMINISTER global permission. A filter
 * parameter narrows list reads twice: as a LIKE clause in toQuery and again in memory on the
 * names. Create stamps the admin's own account id onto the token. Update keeps the stored token
 * value and account id when the body sends no token or a masked one starting with ***.
 */
package app.figma.server.api.v100000000.controllers;

import app.figma.server.HostHelper;
import app.figma.server.api.v100000000.dto.PageDTO;
import app.figma.server.api.v100000000.dto.TokenDTO;
import app.figma.server.api.v100000000.dto.UserDTO;
import app.figma.server.api.v100000000.services.TokenService;
import app.figma.server.entities.Token;

import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import net.java.ao.Query;

import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

@Path("/admin/token")
public class TokenAdminController extends DefaultController<Token, TokenDTO> {

    TokenAdminController(HostHelper helper, TokenService tokenService) {

        super(tokenService, helper);
    }

    @Override
    protected boolean isAllowed(RequestType action, UriInfo context) {

        return this.hasGlobalPermission(HostHelper.HostPermission.ADMINISTER);
    }

    @Override
    protected boolean isAllowed(RequestType action, int id) {

        return this.hasGlobalPermission(HostHelper.HostPermission.ADMINISTER);
    }

    @Override
    protected boolean isAllowed(RequestType action, TokenDTO item) {

        return this.hasGlobalPermission(HostHelper.HostPermission.ADMINISTER);
    }

    @Override
    @GET
    @Path("/")
    @Produces(MediaType.APPLICATION_JSON)
    public Response readRequest(@Context UriInfo ctx) {

        try {

            // The base read already applies the LIKE clause built by toQuery below.
            final PageDTO<TokenDTO> result = super.read(ctx);
            final MultivaluedMap<String, String> parameters = ctx.getQueryParameters();
            final String filter = parameters.getFirst("filter");

            // A blank filter returns the base page unchanged; isBlank also covers the empty case.
            if (null == filter || filter.isEmpty() || filter.isBlank()) {

                return Response.ok(result).build();
            }

            // Case-insensitive substring match on the name. For example, filter Des keeps a token
            // named my design.
            final List<TokenDTO> filteredItems = result.getValues().stream()
                .filter((item) -> item.getName().toLowerCase().contains(filter.toLowerCase()))
                .collect(Collectors.toList());

            return Response.ok(PageDTO.from(filteredItems)).build();

        } catch (ResponseStatusException exception) {

            return this.toResponseStatus(exception);
        }
    }

    @Override
    @GET
    @Path("/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response readRequest(@PathParam("id") int id) {

        try {

            final TokenDTO result = super.read(id);

            if (null != result) {

                return Response.ok(result).build();
            }

            return Response.status(Response.Status.NOT_FOUND).build();

        } catch (ResponseStatusException exception) {

            return this.toResponseStatus(exception);
        }
    }

    @Override
    @POST
    @Path("/")
    @Produces(MediaType.APPLICATION_JSON)
    public Response createRequest(TokenDTO item) {

        // The account id comes from the current admin and replaces any value sent in the body.
        final UserDTO user = this.helper.getUser();

        item.setAccountId(user.getAccountId());

        return super.createRequest(item);
    }

    @Override
    @POST
    @Path("/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response updateRequest(@PathParam("id") int id, TokenDTO item) {

        try {

            // The body id must be present and equal the path id, otherwise 400. A non-numeric body
            // id also gets 400.
            if (null == item.getId() || id != Integer.parseInt(item.getId())) {

                throw new ResponseStatusException(HttpStatus.BAD_REQUEST);
            }

            // A null token, or one beginning with ***, is treated as unchanged: the stored token
            // value and account id are copied into the item, so the update does not overwrite them
            // with the masked text. For example, a body token of ***abc keeps the stored value.
            if (null == item.getToken() || item.getToken().startsWith("***")) {

                final Token current = this.service.findById(Integer.parseInt(item.getId()));

                // An id with no stored token cannot supply the values to keep, so the request gets
                // 400.
                if (null == current) {

                    throw new ResponseStatusException(HttpStatus.BAD_REQUEST);
                }

                item.setToken(current.getToken());
                item.setAccountId(current.getAccountId());
            }

            return super.updateRequest(id, item);

        } catch (ResponseStatusException ex) {

            return this.toResponseStatus(ex);

        } catch (NumberFormatException ex) {

            return Response.status(Response.Status.BAD_REQUEST).build();
        }
    }

    @Override
    protected Query toQuery(UriInfo ctx) {

        // For a non-empty filter, adds a case-insensitive contains match on NAME by wrapping the
        // value in % wildcards; for example, filter=abc binds %abc%. Other parameters add no
        // clause.
        return super.toQuery(ctx, null, (key, value, query) -> {

            if ("filter".equals(key) && !value.isEmpty()) {

                return this.addWhereClause(query, "LOWER(\"NAME\") LIKE LOWER(?)", "%" + value + "%");
            }

            return query;
        });
    }
}
