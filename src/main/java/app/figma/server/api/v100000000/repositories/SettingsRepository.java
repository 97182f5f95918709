/*
 * Spring component that gives cached access to Settings rows through the shared cached repository,
 * with both services imported from the host. Its delete hook is empty, so deleting settings
 * removes only the row itself.
 */
package app.figma.server.api.v100000000.repositories;

import app.figma.server.entities.Settings;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.cache.CacheManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SettingsRepository extends AbstractCachedRepository<Settings> {

    /**
     * Spring injects both services; the base constructor then creates the cache for this
     * repository class.
     */
    @Autowired
    SettingsRepository(@ComponentImport final ActiveObjects activeObjects,
                       @ComponentImport final CacheManager cacheManager) {
        super(Settings.class, activeObjects, cacheManager);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void deleteConstraints(Settings entity) {
        // do nothing
        // no dependencies
    }
}
