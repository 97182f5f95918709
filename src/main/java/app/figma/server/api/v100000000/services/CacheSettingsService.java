/*
 * Spring component that binds the generic service to cache settings. It copies the enabled flag,
 * timeout, maximum entries and expiration policy from a DTO onto an entity, and accepts every
 * entity and DTO as valid.
 */
package app.figma.server.api.v100000000.services;

import app.figma.server.api.v100000000.dto.CacheSettingsDTO;
import app.figma.server.api.v100000000.repositories.CacheSettingsRepository;
import app.figma.server.entities.CacheSettings;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CacheSettingsService extends AbstractService<CacheSettings, CacheSettingsDTO> {

    @Autowired
    public CacheSettingsService(final CacheSettingsRepository cacheSettingsRepository) {
        super(cacheSettingsRepository);
    }

    @Override
    public CacheSettingsDTO toDTO(final CacheSettings entity) {
        return new CacheSettingsDTO(entity);
    }

    @Override
    public CacheSettings toEntity(final CacheSettingsDTO entityDTO, final CacheSettings entity) {
        // Fields are written onto the passed entity, and that same instance is returned; nothing
        // is saved here.
        entity.setEnabled(entityDTO.isEnabled());
        entity.setTimeout(entityDTO.getTimeout());
        entity.setMaxEntries(entityDTO.getMaxEntries());
        entity.setExpirationPolicy(entityDTO.getExpirationPolicy());
        return entity;
    }

    @Override
    public boolean isValidEntity(final CacheSettings entity) {
        // No checks are made: both validators return true for any input.
        return true;
    }

    @Override
    public boolean isValidEntity(final CacheSettingsDTO entityDTO) {
        return true;
    }

}
