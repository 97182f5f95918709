/*
 * Spring component for stored tokens. It copies the name, account id and token from a DTO onto the
 * entity, but leaves the stored token in place when the DTO carries a masked value. An entity or
 * DTO is valid only when its name, account id and token are all non-null.
 */
package app.figma.server.api.v100000000.services;

import app.figma.server.api.v100000000.dto.TokenDTO;
import app.figma.server.api.v100000000.repositories.TokenRepository;
import app.figma.server.entities.Token;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TokenService extends AbstractService<Token, TokenDTO> {

    @Autowired
    public TokenService(final TokenRepository tokenRepository) {
        super(tokenRepository);
    }

    @Override
    public TokenDTO toDTO(final Token entity) {
        return new TokenDTO(entity);
    }

    @Override
    public Token toEntity(final TokenDTO entityDTO, final Token entity) {
        entity.setName(entityDTO.getName());
        entity.setAccountId(entityDTO.getAccountId());
        // a masked token means the stored one is kept
        if (!entityDTO.getToken().startsWith("***")) {
            // Only the three-asterisk prefix is tested, so any token starting that way is never
            // stored. A null token in the DTO throws NullPointerException at the check above.
            entity.setToken(entityDTO.getToken());
        }
        return entity;
    }

    @Override
    public boolean isValidEntity(final Token entity) {
        // The name, account id and token are checked in that order, and the first null returns
        // false.
        if (null == entity.getName()) {
            return false;
        }
        if (null == entity.getAccountId()) {
            return false;
        }
        return (null != entity.getToken());
    }

    @Override
    public boolean isValidEntity(final TokenDTO entityDTO) {
        if (null == entityDTO.getName()) {
            return false;
        }
        if (null == entityDTO.getAccountId()) {
            return false;
        }
        return (null != entityDTO.getToken());
    }

}
