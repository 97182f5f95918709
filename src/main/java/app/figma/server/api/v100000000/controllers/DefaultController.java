package app.figma.server.api.v100000000.controllers;

import app.figma.server.HostHelper;
import app.figma.server.api.v100000000.dto.DTO;
import app.figma.server.api.v100000000.dto.PageDTO;
import app.figma.server.api.v100000000.services.Service;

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

import net.java.ao.Entity;

import org.springframework.web.server.ResponseStatusException;

/**
 * Control the resource servlet.
 */
public abstract class DefaultController<T extends Entity, X extends DTO> extends AbstractController<T, X> {

    DefaultController(Service<T, X> service, HostHelper helper) {
        super(service, helper);
    }

    /**
     * Present a paged list of resources.
     *
     * @param ctx URL information.
     * @return {@link Response}
     */
    @GET
    @Path("/")
    @Produces(MediaType.APPLICATION_JSON)
    public Response readRequest(@Context final UriInfo ctx) {
        try {
            // Each handler here turns a ResponseStatusException into a response with that status
            // and no body. Other exceptions are not caught.
            PageDTO<X> result = super.read(ctx);
            return Response.ok(result).build();
        } catch (ResponseStatusException exception) {
            return toResponseStatus(exception);
        }
    }

    /**
     * Get the resource by its ID.
     *
     * @param id Database primary key.
     * @return {@link Response}
     */
    @GET
    @Path("/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response readRequest(@PathParam("id") final int id) {
        try {
            // An unknown id arrives from read as 404.
            X result = super.read(id);
            return Response.ok(result).build();
        } catch (ResponseStatusException exception) {
            return toResponseStatus(exception);
        }
    }

    /**
     * Create a resource by posting to the resource servlet.
     *
     * @param item {@link X}
     * @return {@link Response}
     */
    @POST
    @Path("/")
    @Produces(MediaType.APPLICATION_JSON)
    public Response createRequest(final X item) {
        try {
            // Success answers 200 with the stored resource, not 201.
            X result = super.create(item);
            return Response.ok(result).build();
        } catch (ResponseStatusException exception) {
            return toResponseStatus(exception);
        }
    }

    /**
     * Update the resource by posting to the resource servlet.
     *
     * @param id   Database primary key.
     * @param item {@link X}
     * @return {@link Response}
     */
    @POST
    @Path("/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response updateRequest(@PathParam("id") final int id, final X item) {
        try {
            // An override that carries its own JAX-RS annotations replaces these mappings.
            // CacheSettingsController repeats them for that reason.
            X result = super.update(id, item);
            return Response.ok(result).build();
        } catch (ResponseStatusException exception) {
            return toResponseStatus(exception);
        }
    }

    /**
     * Remove the resource by its ID.
     *
     * @param id Database primary key.
     * @return {@link Response}
     */
    @DELETE
    @Path("/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response removeRequest(@PathParam("id") final int id) {
        try {
            super.remove(id);
            // Success answers 204 with no body.
            return Response.noContent().build();
        } catch (ResponseStatusException exception) {
            return toResponseStatus(exception);
        }
    }
}
