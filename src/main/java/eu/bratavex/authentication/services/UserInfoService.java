/*
 * Builds a view of the current session's user and calls the OAuth2 provider's token endpoints for
 * one client registration, chosen by a configured name. getUserInfo takes the authentication from
 * SecurityService, loads the authorized client for that name and packs the principal, authorities
 * and tokens into a User. getAccessToken posts a form-encoded refresh-token grant to the
 * provider's token URI. revoke posts the session's refresh token to the revocation endpoint listed
 * in the provider metadata. Both forms carry the registration's client id and secret.
 */
package eu.bratavex.authentication.services;

import eu.bratavex.authentication.configuration.Properties;
import eu.bratavex.authentication.entities.TokenResponse;
import eu.bratavex.authentication.entities.User;
import eu.bratavex.uoaauthorizationlibrary.authorization.exceptions.http.NotFoundException;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClient;
import org.springframework.security.oauth2.client.authentication.OAuth2AuthenticationToken;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.security.oauth2.client.web.OAuth2AuthorizedClientRepository;
import org.springframework.security.oauth2.core.oidc.user.DefaultOidcUser;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Class used to perform operations on user session.
 */
@Service
public class UserInfoService {

    private static final Logger logger = LogManager.getLogger(UserInfoService.class);

    private final String clientName;
    private final RestTemplate restTemplate;
    private final SecurityService service;
    private final OAuth2AuthorizedClientRepository repository;
    /**
     * Looked up once at construction by the configured client name and shared by every request
     * this singleton service handles.
     */
    private final ClientRegistration client;

    @Autowired
    public UserInfoService(Properties properties,
                           RestTemplate restTemplate,
                           SecurityService service,
                           OAuth2AuthorizedClientRepository repository,
                           ClientRegistrationRepository clientRegistrationRepository) {
        this.clientName = properties.getClient().getName();
        this.restTemplate = restTemplate;
        this.service = service;
        this.repository = repository;
        this.client = clientRegistrationRepository.findByRegistrationId(properties.getClient().getName());
    }

    /**
     * Uses the authentication held in the current thread's security context, so this must run on
     * the request thread that carries the session.
     */
    private OAuth2AuthorizedClient getAuthorizedClient(HttpServletRequest request) {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

        return repository.loadAuthorizedClient(this.clientName, authentication, request);
    }

    /**
     * A missing authorized client gives a null access token instead of an exception, so the User
     * is still built.
     */
    private String getAccessToken(OAuth2AuthorizedClient client) {
        if (client != null) {
            return client.getAccessToken().getTokenValue();
        }
        return null;
    }

    private String getRefreshToken(OAuth2AuthorizedClient client) {
        // The refresh token is read only when SecurityService reports one is configured. If the
        // client then holds none, requireNonNull throws NullPointerException instead of returning
        // null.
        if (service.hasRefreshToken() && client != null) {
            return Objects.requireNonNull(client.getRefreshToken()).getTokenValue();
        }
        return null;
    }

    /**
     * Returns user information stored on {@code @link OAuth2AuthenticationToken}.
     * If a refresh token has been configured, the service hands off the refresh token from the client.
     *
     * @param request the servlet request
     * @return User the user of the current session
     * @throws NotFoundException thrown if no session has been found
     */
    public User getUserInfo(HttpServletRequest request) throws NotFoundException {
        // A null token means there is no authenticated OAuth2 session.
        OAuth2AuthenticationToken authentication = service.getToken();
        if (authentication != null) {
            OAuth2AuthorizedClient client = getAuthorizedClient(request);
            // The principal is cast to DefaultOidcUser, so a principal of another type throws
            // ClassCastException here.
            return new User((DefaultOidcUser) authentication.getPrincipal(),
                    authentication.getAuthorities(),
                    getAccessToken(client),
                    getRefreshToken(client));
        } else {
            throw new NotFoundException("No Session has been found");
        }
    }

    /**
     * Exchanges the given refresh token for new tokens. The JSON body returned by the provider's
     * token URI is mapped onto TokenResponse.
     */
    public TokenResponse getAccessToken(String refreshToken) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

        HttpEntity<MultiValueMap<String, String>> entity =
                new HttpEntity<>(getTokenRequest(refreshToken), headers);

        return this.restTemplate.postForObject(client.getProviderDetails().getTokenUri(),
                entity, TokenResponse.class);
    }

    /**
     * Builds the form body as client_id, client_secret, grant_type=refresh_token, the token itself
     * and scope=openid. LinkedMultiValueMap keeps this insertion order when the form is encoded.
     */
    public MultiValueMap<String, String> getTokenRequest(String refreshToken) {

        MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
        map.add("client_id", this.client.getClientId());
        map.add("client_secret", this.client.getClientSecret());
        map.add("grant_type", "refresh_token");
        map.add("refresh_token", refreshToken);
        map.add("scope", "openid");

        return map;

    }

    public void revoke(HttpServletRequest request) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

        // The refresh token comes from the session's authorized client. When SecurityService
        // reports none is configured it is null, and the token field is sent as null.
        HttpEntity<MultiValueMap<String, String>> entity =
                new HttpEntity<>(revokeTokenRequest(getRefreshToken(getAuthorizedClient(request))), headers);

        try {
            // If the provider metadata has no revocation_endpoint key, get returns null and
            // toString throws; the catch below absorbs that.
            this.restTemplate.exchange(client.getProviderDetails()
                    .getConfigurationMetadata()
                    .get("revocation_endpoint")
                    .toString(), HttpMethod.POST, entity, String.class);
        } catch (Exception e) {
            // Every failure, from a missing endpoint to an HTTP error, is only logged without its
            // exception, and the caller gets no signal that revocation failed.
            logger.error("Couldn't revoke refresh Tokens");
        }
    }

    /**
     * Unlike the refresh form, this body sends only the client credentials and the token, with no
     * grant type or scope.
     */
    public MultiValueMap<String, String> revokeTokenRequest(String refreshToken) {

        MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
        map.add("client_id", this.client.getClientId());
        map.add("client_secret", this.client.getClientSecret());
        map.add("token", refreshToken);

        return map;

    }

    public ClientRegistration getClient() {
        return client;
    }
}
