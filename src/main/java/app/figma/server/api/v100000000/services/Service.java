package app.figma.server.api.v100000000.services;

import app.figma.server.api.v100000000.dto.DTO;
import app.figma.server.api.v100000000.helpers.Page;

import net.java.ao.Entity;
import net.java.ao.Query;

/**
 * Service abstracting methods allowing to retrieve and manipulate data of a specific entity.
 *
 * @param <T> the type of the underlying entity
 * @param <X> the type of the DTO
 */
public interface Service<T extends Entity, X extends DTO> {

    /**
     * Return the entity associated with the input id.
     *
     * @param id the id associated with the entity
     * @return null if not found, or the entity
     */
    T findById(int id);

    /**
     * Find a single entity matching the input query
     *
     * @param query query
     * @return {@code null} if not found, or the entity
     */
    T findOne(Query query);

    /**
     * Return all the entities of this type present into the table.
     *
     * @return a paginated entities
     */
    Page<T> findAll();

    /**
     * Return all the entities of this type matching the query parameters.
     *
     * @return a paginated entities
     */
    Page<T> findAll(Query query);

    /**
     * Get the number of entities present into the table.
     *
     * @return the number of entities present into the table.
     */
    int getCount();

    /**
     * Get the number of entities matching the input query.
     *
     * @param query query
     * @return the number of entities matching the input query
     */
    int getCount(Query query);

    /**
     * This method create and update a new entity
     *
     * @param dto the DTO representation of the serving entity
     * @return the entity stored into the database
     */
    T createOrUpdate(X dto);

    /**
     * Implementations of this method must allows to convert an entity into its DTO associated representation.
     *
     * @param entity the entity to convert
     * @return the DTO reference of the input entity
     * @see LinkService#toDTO(Link)
     */
    X toDTO(T entity);

    /**
     * Implementations of this method must allows to copy the information of an entityDTO into its underlying entity.
     *
     * @param entityDTO the DTO of the entity
     * @param entity    the entity which data need to be changed
     * @return the entity updated
     * @see LinkService#toEntity(LinkDTO, Link)
     */
    T toEntity(X entityDTO, T entity);

    /**
     * Return true if the entity contains all the information required to be saved into the database.
     *
     * @param entity the entity to be validated
     * @return true if the data are consistent with the constraints of the persistence layer.
     * @see LinkService#isValidEntity(Link)
     */
    boolean isValidEntity(T entity);

    /**
     * Return true if the entities contains all the information required to be saved into the database.
     *
     * @param entityDTO the entity to be validated
     * @return true if the data are consistent with the constraints of the persistence layer.
     * @see LinkService#isValidEntity(LinkDTO)
     */
    boolean isValidEntity(X entityDTO);

    /**
     * Delete the entity with the id input
     *
     * @param id the id associated with the entity
     */
    void delete(int id);

    /**
     * Delete the entity referenced by the id of the input DTO.
     *
     * @param entityDTO DTO that is pointing to the entity that we want to delete
     */
    void delete(X entityDTO);

    /**
     * Delete the input entity.
     *
     * @param entity the entity that is going to be removed
     */
    void delete(T entity);

    /**
     * Reset the underlying table.
     */
    void reset();

    /**
     * Delete the table rows matching the values of the query
     *
     * @param query query
     */
    void delete(Query query);
}
