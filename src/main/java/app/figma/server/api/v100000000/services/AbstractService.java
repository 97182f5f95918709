/*
 * Implements the generic service contract by passing lookups, counts and deletes straight to one
 * repository given at construction. Conversion between entities and DTOs, and validation, are left
 * abstract for each subclass. findAll runs the same query twice, once for the rows and once for
 * the total, and packs both into a page. createOrUpdate turns the DTO's string id into the int key
 * handed to the repository's getOrCreate.
 */
package app.figma.server.api.v100000000.services;

import app.figma.server.api.v100000000.dto.DTO;
import app.figma.server.api.v100000000.helpers.Page;
import app.figma.server.api.v100000000.repositories.Repository;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;

import net.java.ao.Entity;
import net.java.ao.Query;

public abstract class AbstractService<T extends Entity, X extends DTO> implements Service<T, X> {

    protected final Repository<T> repository;

    @SuppressFBWarnings("EI_EXPOSE_REP2")
    public AbstractService(final Repository<T> repository) {
        this.repository = repository;
    }

    @Override
    public T findById(final int id) {
        return this.repository.findById(id);
    }

    @Override
    public T findOne(final Query query) {
        return this.repository.findOne(query);
    }

    @Override
    public Page<T> findAll() {
        return this.findAll(Query.select());
    }

    @Override
    public Page<T> findAll(final Query query) {
        final List<T> result = this.repository.findAll(query);
        final int totalCount = this.repository.getCount(query);
        // The page start is the query's offset, or 0 when there is no query or the offset is unset
        // (-1).
        final int start = ((query != null) && (query.getOffset() != -1)) ? query.getOffset() : 0;
        // Widened to long before adding, so the sum cannot overflow int. Example: offset 20 with
        // 10 rows and a total of 30 gives true; 15 rows out of 30 from offset 0 gives false.
        final boolean isLast = ((long) start + result.size()) == totalCount;
        return Page.<T>builder().isLast(isLast).size(result.size()).start(start).total((long) totalCount).values(ImmutableList.copyOf(result)).build();
    }

    @Override
    public int getCount() {
        return this.repository.getCount();
    }

    @Override
    public int getCount(final Query query) {
        return this.repository.getCount(query);
    }

    @Override
    public T createOrUpdate(final X dto) {
        // A null or empty id becomes -1 before the repository call, and a non-numeric id makes
        // parseInt throw NumberFormatException. No DTO fields are copied here; that needs a
        // separate toEntity call on the returned entity.
        final int entityId = !Strings.isNullOrEmpty(dto.getId()) ? Integer.parseInt(dto.getId()) : -1;
        return this.repository.getOrCreate(entityId);
    }

    @Override
    public void delete(final int id) {
        this.repository.delete(id);
    }

    @Override
    public void delete(final X dto) {
        // A DTO without an id is ignored, not an error; a non-numeric id throws
        // NumberFormatException before anything is deleted.
        if (!Strings.isNullOrEmpty(dto.getId())) {
            final int entityId = Integer.parseInt(dto.getId());
            this.repository.delete(entityId);
        }
    }

    @Override
    public void delete(final T entity) {
        this.repository.delete(entity);
    }

    @Override
    public void delete(final Query query) {
        this.repository.delete(query);
    }

    @Override
    public void reset() {
        this.repository.reset();
    }

    @Override
    public abstract X toDTO(T entity);

    @Override
    public abstract T toEntity(X entityDTO, T entity);

    @Override
    public abstract boolean isValidEntity(T entity);

    @Override
    public abstract boolean isValidEntity(X entityDTO);

}
