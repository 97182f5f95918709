/*
 * Spring component that gives cached access to CacheSettings rows through the shared cached
 * repository. It takes ActiveObjects and CacheManager from the host application. Its delete hook
 * does nothing, so a delete removes only the settings row.
 */
package app.figma.server.api.v100000000.repositories;

import app.figma.server.entities.CacheSettings;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.cache.CacheManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CacheSettingsRepository extends AbstractCachedRepository<CacheSettings> {

    /**
     * Spring injects both services; the base constructor builds this repository's own cache.
     */
    @Autowired
    CacheSettingsRepository(@ComponentImport final ActiveObjects activeObjects,
                            @ComponentImport final CacheManager cacheManager) {
        super(CacheSettings.class, activeObjects, cacheManager);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void deleteConstraints(CacheSettings entity) {
        // do nothing
        // no dependencies
    }
}
