/*
 * Holds the OAuth2 scopes read by PropertyReader at construction and gives access to the current
 * thread's OAuth2 authentication from the security context.
 */
package eu.bratavex.authentication.services;

import eu.bratavex.authentication.utils.PropertyReader;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.client.authentication.OAuth2AuthenticationToken;
import org.springframework.stereotype.Component;

@Component(value = "SecurityService")
public class SecurityService {

    /**
     * Shared with AuthConfiguration, which copies these into the client registration.
     */
    private final Set<String> scopes;

    @Autowired
    public SecurityService(PropertyReader reader) {
        this.scopes = reader.getScopes();
    }

    public Set<String> getScopes() {
        return scopes;
    }

    /**
     * A refresh token is expected only when offline_access is among the requested scopes; the
     * match is exact and case-sensitive.
     */
    public boolean hasRefreshToken() {
        return scopes.contains("offline_access");
    }

    public OAuth2AuthenticationToken getToken() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // Returns null when no authentication is set or when it is not an OAuth2 login, such as an
        // anonymous user.
        return (authentication instanceof OAuth2AuthenticationToken) ? (OAuth2AuthenticationToken) authentication : null;
    }
}
