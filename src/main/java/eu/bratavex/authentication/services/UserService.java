/*
 * Loads OIDC users through Spring's standard OidcUserService, then rebuilds each user with
 * authorities from the injected mapper, keeping the ID token and user info. Which mapper applies
 * depends on configuration: OpenAIREAuthoritiesMapper when its property is set, otherwise a
 * default that grants nothing.
 */
package eu.bratavex.authentication.services;

import eu.bratavex.authentication.security.DefaultAuthoritiesMapper;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.lang.Nullable;
import org.springframework.security.oauth2.client.oidc.userinfo.OidcUserRequest;
import org.springframework.security.oauth2.client.oidc.userinfo.OidcUserService;
import org.springframework.security.oauth2.client.userinfo.OAuth2UserService;
import org.springframework.security.oauth2.core.OAuth2AuthenticationException;
import org.springframework.security.oauth2.core.oidc.user.DefaultOidcUser;
import org.springframework.security.oauth2.core.oidc.user.OidcUser;
import org.springframework.stereotype.Service;

@Service
public class UserService implements OAuth2UserService<OidcUserRequest, OidcUser> {

    private final OidcUserService delegate = new OidcUserService();
    private final DefaultAuthoritiesMapper mapper;

    @Autowired
    public UserService(@Nullable DefaultAuthoritiesMapper mapper) {
        // With @Nullable, a missing mapper bean arrives as null and is replaced by the default, so
        // users then get an empty authority set.
        this.mapper = Objects.requireNonNullElseGet(mapper, DefaultAuthoritiesMapper::new);
    }

    @Override
    public OidcUser loadUser(OidcUserRequest userRequest) throws OAuth2AuthenticationException {
        final OidcUser oidcUser = delegate.loadUser(userRequest);
        // Authorities produced by the delegate are discarded; only the mapper's result is kept.
        return new DefaultOidcUser(mapper.mapAuthorities(oidcUser), oidcUser.getIdToken(), oidcUser.getUserInfo());
    }
}
