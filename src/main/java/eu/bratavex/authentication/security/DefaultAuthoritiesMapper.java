/*
 * Fallback authority mapping that grants an OIDC user no authorities at all; subclasses override
 * it to derive roles.
 */
package eu.bratavex.authentication.security;

import java.util.Collection;
import java.util.HashSet;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.oauth2.core.oidc.user.OidcUser;

public class DefaultAuthoritiesMapper {

    public Collection<? extends GrantedAuthority> mapAuthorities(OidcUser oidcUser) {
        return new HashSet<>();
    }
}
