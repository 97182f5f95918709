/*
 * Lets each user work with their own tokens under /token. The permission hooks return true, and
 * ownership is enforced by comparing each token's account id with the current user's. Lists are
 * filtered in memory, a single read of another account's token gets 404, and create stamps the
 * current user's account id. Update and delete through this endpoint return 401 without touching
 * storage.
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

import org.springframework.web.server.ResponseStatusException;

@Path("/token")
public class TokenController extends DefaultController<Token, TokenDTO> {

    TokenController(HostHelper helper, TokenService tokenService) {

        super(tokenService, helper);
    }

    /**
     * Returning true passes the base-class checks; the account comparisons in the read methods
     * limit what each user sees.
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
    protected boolean isAllowed(RequestType action, TokenDTO item) {

        return true;
    }

    @Override
    @GET
    @Path("/")
    @Produces(MediaType.APPLICATION_JSON)
    public Response readRequest(@Context UriInfo ctx) {

        try {

            final PageDTO<TokenDTO> result = super.read(ctx);
            final UserDTO user = this.helper.getUser();

            // Filtering runs after the base read, and the page is rebuilt from only the caller's
            // tokens. equals is called on each item's account id, so that field must be non-null.
            final List<TokenDTO> filteredTokens = result.getValues().stream()
                .filter((item) -> item.getAccountId().equals(user.getAccountId()))
                .collect(Collectors.toList());

            return Response.ok(PageDTO.from(filteredTokens)).build();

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

                final UserDTO user = this.helper.getUser();

                // A token owned by another account gets the same 404 as a missing one.
                if (user.getAccountId().equals(result.getAccountId())) {

                    return Response.ok(result).build();
                }

                return Response.status(Response.Status.NOT_FOUND).build();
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

        final UserDTO user = this.helper.getUser();

        // Replaces any account id in the body, so a new token always belongs to the caller's
        // account.
        item.setAccountId(user.getAccountId());

        return super.createRequest(item);
    }

    @Override
    @POST
    @Path("/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response updateRequest(@PathParam("id") int id, TokenDTO item) {

        // Returns 401 for every call, whatever the id and body.
        return Response.status(Response.Status.UNAUTHORIZED).build();
    }

    @Override
    @DELETE
    @Path("/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response removeRequest(@PathParam("id") int id) {

        // Deletion is refused the same way, with 401 and no lookup of the id.
        return Response.status(Response.Status.UNAUTHORIZED).build();
    }
}
