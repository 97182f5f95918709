/*
 * Runs generic create, read, count and delete operations for one entity class through
 * ActiveObjects. Every delete path first calls the subclass hook deleteConstraints on each
 * affected entity, so dependent rows go before the entity itself. Deletes by query and resets
 * first collect the matching ids and then remove them with batched SQL deletes.
 */
package app.figma.server.api.v100000000.repositories;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.collect.Lists;

import java.util.List;

import net.java.ao.Entity;
import net.java.ao.Query;

public abstract class AbstractRepository<T extends Entity> implements Repository<T> {
    /**
     * The entity class passed to every ActiveObjects call in this repository.
     */
    private final Class<T> type;
    protected final ActiveObjects activeObjects;

    AbstractRepository(final Class<T> type,
                       final ActiveObjects activeObjects) {
        this.type = type;
        this.activeObjects = activeObjects;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public T findById(final int id) {
        return activeObjects.get(type, id);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public T findOne(final Query query) {
        T[] result = activeObjects.find(type, query.limit(1));
        // Only the first row is kept; an empty result gives null.
        return result.length > 0 ? result[0] : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<T> findAll() {
        return Lists.newArrayList(activeObjects.find(type));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<T> findAll(final Query query) {
        return Lists.newArrayList(activeObjects.find(type, query));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        return activeObjects.count(type);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount(final Query query) {
        // Only the selection, filter, grouping, joins and table are copied, not ordering, limit or
        // offset, so the count covers all matching rows regardless of paging.
        final Query countQuery = Query.select(String.join(",", query.getFields()));
        countQuery.setWhereParams(query.getWhereParams());
        countQuery.setWhereClause(query.getWhereClause());
        countQuery.setDistinct(query.isDistinct());
        countQuery.setGroupClause(query.getGroupClause());
        countQuery.setJoins(query.getJoins());
        countQuery.setTable(query.getTable());
        countQuery.setTableType(query.getTableType());

        return activeObjects.count(type, countQuery);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public T getOrCreate(final int id) {
        // The id only drives the lookup; a newly created row takes whatever id the database
        // assigns.
        T result = findById(id);

        if (result == null) {
            result = activeObjects.create(type);
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public T getOrCreate(final Query query) {
        // This goes through findOne, so in a cached subclass the lookup may be answered by the
        // cache.
        T result = findOne(query);

        if (result == null) {
            result = activeObjects.create(type);
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void delete(final int id) {
        // An id with no row gives null, which delete(entity) ignores.
        T entity = findById(id);
        delete(entity);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void delete(final T entity) {
        if (entity != null) {
            deleteConstraints(entity);

            activeObjects.delete(entity);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void delete(final Query query) {
        // Dependents of every matching row are removed before reset deletes the rows themselves.
        activeObjects.stream(type, query, this::deleteConstraints);
        reset(type, query);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        // The same two steps as delete(query), run over every row of the type.
        activeObjects.stream(type, this::deleteConstraints);
        reset(type, Query.select());
    }

    /**
     * Internal function used to remove entities matching the query from the database,
     * in batches of at most 1000 ids.
     */
    protected <Y extends Entity> void reset(final Class<Y> type, final Query query) {
        // All matching ids are gathered first, then deleted in a separate pass.
        final List<Integer> listOfEntryIds = Lists.newArrayList();
        activeObjects.stream(type, query, entity -> listOfEntryIds.add(entity.getID()));

        List<Integer> listOfIds = Lists.newArrayList(listOfEntryIds);

        while (!listOfIds.isEmpty()) {
            final int numOfItemsLeft = listOfIds.size();
            // Ids are taken in slices of at most 1000; for example, 2500 ids produce deletes of
            // 1000, 1000 and then 500.
            List<Integer> itemsToDelete = numOfItemsLeft > 1000 ?
                    listOfIds.subList(0, 1000) :
                    listOfIds.subList(0, numOfItemsLeft);

            // One placeholder is added per id, so a batch of three becomes "ID IN (?,?,?)", with
            // the ids bound as parameters.
            final List<String> placeHolder = Lists.newArrayList();
            itemsToDelete.forEach(item -> placeHolder.add("?"));

            final String sql = String.format("ID IN (%s)", String.join(",", placeHolder));
            activeObjects.deleteWithSQL(type, sql, itemsToDelete.toArray());

            // The remainder is a subList view of the same copy; once a batch of 1000 or fewer has
            // been handled, the list is emptied and the loop ends.
            listOfIds = numOfItemsLeft > 1000 ?
                    listOfIds.subList(1000, listOfIds.size()) :
                    Lists.newArrayList();
        }
    }

    /**
     * Remove all entries which are connected with the provided entity through the constraints related to it.
     *
     * @param entity - {@link T} instance
     */
    protected abstract void deleteConstraints(final T entity);
}
