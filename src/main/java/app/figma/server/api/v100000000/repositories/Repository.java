/*
 * Contract for a per-entity repository: counts, lookups, get-or-create and deletes, by id, entity
 * or ActiveObjects query, plus reset to clear the whole table.
 */
package app.figma.server.api.v100000000.repositories;

import java.util.List;

import net.java.ao.Entity;
import net.java.ao.Query;

public interface Repository<T extends Entity> {

    int getCount();

    int getCount(final Query query);

    T findById(final int id);

    T findOne(final Query query);

    List<T> findAll();

    List<T> findAll(final Query query);

    T getOrCreate(final int id);

    T getOrCreate(final Query query);

    void delete(final int id);

    void delete(final T entity);

    void delete(Query query);

    void reset();
}
