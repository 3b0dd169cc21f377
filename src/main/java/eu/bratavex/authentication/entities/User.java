package eu.bratavex.authentication.entities;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.oauth2.core.oidc.user.DefaultOidcUser;

/**
 * The user of a session as callers see it: the claims, the authorities by name and the tokens.
 */
public record User(Map<String, Object> claims, List<String> authorities, String accessToken, String refreshToken) {

    public User(DefaultOidcUser user, Collection<? extends GrantedAuthority> authorities, String accessToken, String refreshToken) {
        this(user.getClaims(), authorities.stream().map(GrantedAuthority::getAuthority).toList(), accessToken, refreshToken);
    }
}
