/*
 * Spring component for link records that converts between link entities and DTOs. A link counts as
 * valid only when both its key and its ref id are non-null. When a DTO is copied onto an entity,
 * its property map is flattened into one semicolon-separated string of key=value pairs.
 */
package app.figma.server.api.v100000000.services;

import app.figma.server.api.v100000000.dto.LinkDTO;
import app.figma.server.api.v100000000.repositories.LinkRepository;
import app.figma.server.entities.Link;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LinkService extends AbstractService<Link, LinkDTO> {

    @Autowired
    @SuppressFBWarnings("EI_EXPOSE_REP2")
    public LinkService(final LinkRepository linkRepository) {
        super(linkRepository);
    }

    @Override
    public LinkDTO toDTO(final Link entity) {
        return new LinkDTO(entity);
    }

    @Override
    public Link toEntity(final LinkDTO entityDTO, final Link entity) {
        entity.setKey(entityDTO.getKey());
        entity.setNodeId(entityDTO.getNodeId());
        entity.setRevision(entityDTO.getRevision());
        entity.setPrototype(entityDTO.isPrototype());
        entity.setRefId(entityDTO.getRefId());
        entity.setEntityId(entityDTO.getEntityId());
        entity.setExpires(entityDTO.getExpires());

        // A null or empty property map leaves the entity's stored properties as they were instead
        // of clearing them.
        if ((null != entityDTO.getProperties()) && !entityDTO.getProperties().isEmpty()) {
            final List<String> properties = new ArrayList<>();
            final Set<Map.Entry<String, String>> entries = entityDTO.getProperties().entrySet();
            for (final Map.Entry<String, String> entry : entries) {
                // Keys and values are written unescaped, in the map's iteration order. For
                // example, {a=1, b=2} can become "a=1;b=2".
                properties.add(String.format("%s=%s", entry.getKey(), entry.getValue()));
            }
            entity.setProperties(String.join(";", properties));
        }

        return entity;
    }

    @Override
    public boolean isValidEntity(final Link entity) {
        // The key is checked first, then the ref id; the DTO validator below applies the same two
        // rules.
        if (null == entity.getKey()) {
            return false;
        }
        return (null != entity.getRefId());
    }

    @Override
    public boolean isValidEntity(final LinkDTO entityDTO) {
        if (null == entityDTO.getKey()) {
            return false;
        }
        return (null != entityDTO.getRefId());
    }

}
