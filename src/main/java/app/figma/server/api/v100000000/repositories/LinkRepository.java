/*
 * Spring component that gives cached access to Link rows through the shared cached repository,
 * with ActiveObjects and CacheManager imported from the host. Its delete hook is empty, so
 * deleting a link touches no other table.
 */
package app.figma.server.api.v100000000.repositories;

import app.figma.server.entities.Link;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.cache.CacheManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LinkRepository extends AbstractCachedRepository<Link> {

    @Autowired
    LinkRepository(@ComponentImport final ActiveObjects activeObjects,
                   @ComponentImport final CacheManager cacheManager) {
        // Passes the entity class that the base repository uses for every query and for the cache
        // loader.
        super(Link.class, activeObjects, cacheManager);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void deleteConstraints(Link entity) {
        // do nothing
    }
}
