package eu.bratavex.authentication.security;

import eu.bratavex.authentication.utils.AuthoritiesMapper;

import java.util.Collection;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.oauth2.core.oidc.user.OidcUser;
import org.springframework.stereotype.Component;

/**
 * Registered only when authentication.authorities-mapper is exactly eduperson_entitlement;
 * otherwise UserService falls back to the empty default mapper.
 */
@Component
@ConditionalOnProperty(value = "authentication.authorities-mapper", havingValue = "eduperson_entitlement")
public class OpenAIREAuthoritiesMapper extends DefaultAuthoritiesMapper {

    @Override
    public Collection<? extends GrantedAuthority> mapAuthorities(OidcUser oidcUser) {
        // The claim is read from the user-info response rather than the ID token, then converted
        // by AuthoritiesMapper.map.
        return AuthoritiesMapper.map(oidcUser.getUserInfo().getClaim("eduperson_entitlement"));
    }
}
