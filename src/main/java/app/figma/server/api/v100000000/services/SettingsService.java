/*
 * Spring component for settings. It copies the design panel visibility and project list from a DTO
 * onto the entity, storing the projects as one comma-separated string, and treats every entity and
 * DTO as valid.
 */
package app.figma.server.api.v100000000.services;

import app.figma.server.api.v100000000.dto.SettingsDTO;
import app.figma.server.api.v100000000.repositories.SettingsRepository;
import app.figma.server.entities.Settings;

import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SettingsService extends AbstractService<Settings, SettingsDTO> {

    @Autowired
    public SettingsService(final SettingsRepository cacheSettingsRepository) {
        super(cacheSettingsRepository);
    }

    @Override
    public SettingsDTO toDTO(final Settings entity) {
        return new SettingsDTO(entity);
    }

    @Override
    public Settings toEntity(final SettingsDTO entityDTO, final Settings entity) {
        entity.setDesignPanelVisibility(entityDTO.getDesignPanelVisibility());
        // Each project is made into text with String.valueOf and joined with commas, so [3, 7]
        // becomes "3,7". An empty list gives an empty string, and a null list throws
        // NullPointerException.
        entity.setDesignPanelProjects(entityDTO.getDesignPanelProjects().stream().map(String::valueOf)
                .collect(Collectors.joining(",")));
        return entity;
    }

    @Override
    public boolean isValidEntity(final Settings entity) {
        // No checks are made: both validators return true for any input.
        return true;
    }

    @Override
    public boolean isValidEntity(final SettingsDTO entityDTO) {
        return true;
    }

}
