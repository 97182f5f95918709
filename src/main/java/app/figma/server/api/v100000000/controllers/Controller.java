package app.figma.server.api.v100000000.controllers;

import app.figma.server.api.v100000000.dto.DTO;
import app.figma.server.api.v100000000.dto.PageDTO;

import javax.ws.rs.core.UriInfo;

/**
 * The controller that handles requests.
 *
 * @param <X> The DTO type.
 */
public interface Controller<X extends DTO> {

    /**
     * Present a paged list of resources.
     *
     * @param uriInfo URL information.
     * @return {@link PageDTO} A paged list of resources.
     */
    PageDTO<X> read(final UriInfo uriInfo);

    /**
     * Get the resource by its ID.
     *
     * @param id Database primary key.
     * @return {@link X} The resource.
     */
    X read(final int id);

    /**
     * Create a resource by posting to the servlet.
     *
     * @param newItem {@link X}
     * @return The resource.
     */
    X create(final X newItem);

    /**
     * Update a resource by posting to the servlet.
     *
     * @param id         Database primary key.
     * @param itemUpdate {@link X}
     * @return The resource.
     */
    X update(final int id, final X itemUpdate);

    /**
     * Remove the resource by its ID.
     *
     * @param id Database primary key.
     */
    void remove(final int id);
}
