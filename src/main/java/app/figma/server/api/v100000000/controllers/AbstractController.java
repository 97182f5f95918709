package app.figma.server.api.v100000000.controllers;

import app.figma.server.HostHelper;
import app.figma.server.api.v100000000.dto.DTO;
import app.figma.server.api.v100000000.dto.PageDTO;
import app.figma.server.api.v100000000.helpers.Page;
import app.figma.server.api.v100000000.services.Service;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.annotation.Nullable;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import net.java.ao.Entity;
import net.java.ao.Query;

import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

/**
 * The controller that handles requests.
 *
 * @param <T> The entity type.
 * @param <X> The DTO type.
 */
public abstract class AbstractController<T extends Entity, X extends DTO> {

    /**
     * Allowed characters of an order expression: column names, directions, separators and quotes.
     */
    private static final Pattern ORDER_PATTERN = Pattern.compile("[\\w\\s,.\"]+");

    /**
     * Create, Read, Update, and Delete
     */
    protected enum RequestType {
        /**
         * The id overload of isAllowed checks READ and DELETE. The UriInfo overload checks LIST.
         * The DTO overload checks CREATE and UPDATE.
         */
        READ,
        LIST,
        CREATE,
        UPDATE,
        DELETE,
    }

    /**
     * The QueryBuilder interface allows to provide custom query builder.
     * <p>
     * A custom builder is applied to every query parameter that is not handled by the default query builder.
     * </p>
     */
    @FunctionalInterface
    public interface QueryBuilder {
        /**
         * Receives every query parameter except limit, offset and order, with only the first value
         * given for that key. The query it returns replaces the one passed in and goes on to the
         * next parameter.
         */
        Query apply(final String key, final String value, final Query query);
    }

    protected Service<T, X> service;
    protected final HostHelper helper;

    /**
     * Constructor of the controller.
     *
     * @param service {@link Service}
     * @param helper  {@link app.figma.server.HostHelper}
     */
    AbstractController(Service<T, X> service, HostHelper helper) {
        this.service = service;
        this.helper = helper;
    }

    /**
     * Checks if the request is allowed.
     *
     * @param action  {@link RequestType}
     * @param context {@link UriInfo}
     * @return boolean Return true if allowed, otherwise false.
     */
    protected abstract boolean isAllowed(final RequestType action, final UriInfo context);

    /**
     * Checks if the request is allowed.
     *
     * @param action {@link RequestType}
     * @param id     The object id.
     * @return boolean Return true if allowed, otherwise false.
     */
    protected abstract boolean isAllowed(final RequestType action, final int id);

    /**
     * Checks if the request is allowed.
     *
     * @param action {@link RequestType}
     * @param object The resource.
     * @return boolean Return true if allowed, otherwise false.
     */
    protected abstract boolean isAllowed(final RequestType action, final X object);

    /**
     * Checks if user has global permission.
     *
     * @param permission {@link HostHelper.HostPermission}
     * @return boolean Return true if user has permission, otherwise false.
     */
    protected boolean hasGlobalPermission(final HostHelper.HostPermission permission) {
        return helper.hasGlobalPermission(permission);
    }

    /**
     * Present a paged list of resources.
     *
     * @param ctx {@link UriInfo}
     * @return {@link PageDTO} The pages list of resources.
     * @throws ResponseStatusException {@link ResponseStatusException}
     */
    protected PageDTO<X> read(final UriInfo ctx) throws ResponseStatusException {
        // Permission is checked before any query is built, so a refused caller never reaches the
        // service.
        if (!isAllowed(RequestType.LIST, ctx)) {
            throw new ResponseStatusException(HttpStatus.UNAUTHORIZED);
        }

        // A null query falls back to the unfiltered findAll().
        final Query query = toQuery(ctx);
        final Page<T> result = query != null ? service.findAll(query) : service.findAll();

        return PageDTO.from(result, service::toDTO);
    }

    /**
     * Get the resource by its ID.
     *
     * @param id Database primary key.
     * @return {@link X} The resource.
     * @throws ResponseStatusException {@link ResponseStatusException}
     */
    protected X read(final int id) throws ResponseStatusException {
        if (!isAllowed(RequestType.READ, id)) {
            throw new ResponseStatusException(HttpStatus.UNAUTHORIZED);
        }

        final T result = service.findById(id);

        if (result != null) {
            return service.toDTO(result);
        }

        throw new ResponseStatusException(HttpStatus.NOT_FOUND);
    }

    /**
     * Create a resource by posting to the servlet.
     *
     * @param item {@link X}
     * @return {@link X} The resource.
     * @throws ResponseStatusException {@link ResponseStatusException}
     */
    protected X create(final X item) throws ResponseStatusException {
        // A missing or empty id becomes -1 and a non-numeric id gets 400. A new item may carry no
        // id or an id of zero or less; a positive id is refused as a create.
        final int entityId = toEntityId(item);

        // The body is validated before the permission check, so a malformed body gets 400 even
        // from a caller who would get 401.
        if (!(entityId <= 0) || !service.isValidEntity(item)) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST);
        }

        if (!isAllowed(RequestType.CREATE, item)) {
            throw new ResponseStatusException(HttpStatus.UNAUTHORIZED);
        }

        // The entity from createOrUpdate is filled from the DTO. It is stored only by the save()
        // that follows.
        T result = service.toEntity(item, service.createOrUpdate(item));

        result.save();

        return service.toDTO(result);
    }

    /**
     * Update a resource by posting to the servlet.
     *
     * @param id   Database primary key.
     * @param item {@link X}
     * @return {@link X} The resource.
     * @throws ResponseStatusException {@link ResponseStatusException}
     */
    protected X update(final int id, final X item) throws ResponseStatusException {
        final int entityId = toEntityId(item);

        // The body id must be positive and equal to the path id. A request to /5 with a body id of
        // "6", or with no id, gets 400.
        if (!(entityId > 0 && entityId == id) || !service.isValidEntity(item)) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST);
        }

        if (!isAllowed(RequestType.UPDATE, item)) {
            throw new ResponseStatusException(HttpStatus.UNAUTHORIZED);
        }

        T entity = service.findById(entityId);

        if (entity != null) {
            T result = service.toEntity(item, entity);

            result.save();

            return service.toDTO(result);
        }

        // A valid id with no stored entity is reported as 400, not 404 as in read.
        throw new ResponseStatusException(HttpStatus.BAD_REQUEST);
    }

    /**
     * The body id as a number: a missing or empty id becomes -1, a non-numeric one gets 400.
     */
    private int toEntityId(final X item) throws ResponseStatusException {
        try {
            return !Strings.isNullOrEmpty(item.getId()) ? Integer.parseInt(item.getId()) : -1;
        } catch (NumberFormatException e) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST);
        }
    }

    /**
     * Remove the resource by its ID.
     *
     * @param id Database primary key.
     * @throws ResponseStatusException {@link ResponseStatusException}
     */
    protected void remove(final int id) throws ResponseStatusException {
        if (!isAllowed(RequestType.DELETE, id)) {
            throw new ResponseStatusException(HttpStatus.UNAUTHORIZED);
        }

        // There is no existence check here, so the outcome for an unknown id depends on what
        // delete does.
        service.delete(id);
    }

    /**
     * Convert ResponseStatusException to Response status.
     *
     * @param e {@link ResponseStatusException}
     * @return {@link Response}
     */
    protected Response toResponseStatus(final ResponseStatusException e) {
        // Only codes listed in Response.Status map to a status. The codes raised in this class,
        // 400, 401 and 404, are all listed.
        Response.Status status = Response.Status.fromStatusCode(e.getRawStatusCode());
        return Response.status(status).build();
    }

    /**
     * The toQuery builds {@link Query} object based on the query incoming query string using default query builder.
     *
     * @param ctx A URI that identifies a resource e.g. /users
     * @return A query builder.
     */
    protected Query toQuery(final UriInfo ctx) {
        return toQuery(ctx, null, null);
    }

    /**
     * The toQuery builds {@link Query} object based on the query incoming query string using default query builder.
     *
     * @param ctx    A URI that identifies a resource e.g. /users
     * @param fields A comma separated list of fields to include.
     * @return A query builder.
     */
    protected Query toQuery(final UriInfo ctx, @Nullable String fields) {
        return toQuery(ctx, fields, null);
    }

    /**
     * The toQuery builds {@link Query} object based on the query incoming query string using custom query builder.
     *
     * @param ctx          A URI that identifies a resource e.g. /info
     * @param queryBuilder The custom query builder.
     * @return A query builder.
     */
    protected Query toQuery(final UriInfo ctx, @Nullable final QueryBuilder queryBuilder) {
        return toQuery(ctx, null, queryBuilder);
    }

    /**
     * The toQuery builds {@link Query} object based on the query incoming query string using custom query builder.
     *
     * @param ctx          A URI that identifies a resource e.g. /info
     * @param fields       A comma separated list of fields to include in the results.
     * @param queryBuilder The custom query builder.
     * @return A query builder.
     */
    protected Query toQuery(final UriInfo ctx, @Nullable final String fields, @Nullable final QueryBuilder queryBuilder) {
        // Without a field list, every column is selected.
        Query query = fields != null ? Query.select(fields) : Query.select();

        final MultivaluedMap<String, String> querystring = ctx.getQueryParameters();

        // Each parameter is applied to the query the previous one returned, so the result
        // follows the order of the map's keys.
        for (final String key : querystring.keySet()) {
            final String value = querystring.getFirst(key);
            try {
                query = defaultQueryBuilder(queryBuilder).apply(key, value, query);
            } catch (IllegalArgumentException ignored) {
                // An empty or non-integer limit or offset throws NumberFormatException, which is
                // an IllegalArgumentException. That parameter is skipped and the others still apply.
            }
        }

        return query;
    }

    /**
     * The default query builder helps to build basic query specific parameters such as limit, offset and order.
     * Any other parameter is passed to the custom query builder, if one is given.
     *
     * @param queryBuilder The custom query builder.
     * @return A default query builder.
     */
    private QueryBuilder defaultQueryBuilder(@Nullable final QueryBuilder queryBuilder) {
        return (key, value, query) -> {
            switch (key) {
                // Values outside the int range, such as 3000000000, throw like any other
                // non-integer and are skipped.
                case "limit" -> query = query.limit(Integer.parseInt(value));
                case "offset" -> query = query.offset(Integer.parseInt(value));

                // the order expression is put into the SQL as is, so anything else is ignored
                case "order" -> query = value != null && ORDER_PATTERN.matcher(value).matches()
                        ? query.order(value) : query;

                // Without a custom builder, every other parameter is dropped.
                default -> query = queryBuilder != null ? queryBuilder.apply(key, value, query) : query;
            }

            return query;
        };
    }

    /**
     * The addWhereClause method is a helper that wraps the builder and add provided where clause.
     *
     * @param query  The query builder.
     * @param clause The where clause.
     * @param params The query parameters.
     * @return The query builder.
     */
    protected Query addWhereClause(final Query query, String clause, Object... params) {
        final String whereClause = query.getWhereClause();

        // add a where clause with a pre-existing one
        if (whereClause != null && !whereClause.isEmpty()) {
            // The new clause and its parameters go first, so the placeholders line up. An existing
            // "A = ?" with [1] plus "B = ?" with [2] gives "(B = ?) AND (A = ?)" with [2, 1].
            clause = "(" + clause + ") AND (" + whereClause + ")";
            params = Stream.concat(Arrays.stream(params), Arrays.stream(query.getWhereParams())).toArray();
        }

        return query.where(clause, params);
    }
}
