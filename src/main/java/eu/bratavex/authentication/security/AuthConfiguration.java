/*
 * Builds the OAuth2/OIDC client setup from application properties: one client registration whose
 * provider endpoints are discovered from the configured issuer, an in-memory repository that holds
 * it, session storage for authorized clients, and an authentication filter given the configured
 * domain list. Client settings come from Properties, domains from SecurityProperties and requested
 * scopes from SecurityService, all captured once at construction.
 */
package eu.bratavex.authentication.security;

import eu.bratavex.authentication.configuration.Client;
import eu.bratavex.authentication.configuration.Properties;
import eu.bratavex.authentication.services.SecurityService;
import eu.bratavex.uoaauthorizationlibrary.authorization.configuration.SecurityProperties;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.security.oauth2.client.registration.ClientRegistrations;
import org.springframework.security.oauth2.client.registration.InMemoryClientRegistrationRepository;
import org.springframework.security.oauth2.client.web.HttpSessionOAuth2AuthorizedClientRepository;
import org.springframework.security.oauth2.client.web.OAuth2AuthorizedClientRepository;
import org.springframework.security.oauth2.core.ClientAuthenticationMethod;

@Configuration
public class AuthConfiguration {
    /**
     * Connection settings for the single OIDC client: issuer, name, id and secret.
     */
    private final Client client;
    /**
     * Domain list from the shared security properties, passed on to the authentication filter.
     */
    private final List<String> domains;
    private final SecurityService service;

    @Autowired
    public AuthConfiguration(Properties properties, SecurityService service, SecurityProperties securityProperties) {
        client = properties.getClient();
        domains = securityProperties.getDomains();
        this.service = service;
    }

    /**
     * The registration id comes from the client name, while the display name reuses the client id;
     * the id is what login and callback paths refer to.
     */
    private ClientRegistration getClientRegistration() {
        // Discovery queries the issuer over the network when this runs, so an unreachable issuer
        // fails bean creation at startup.
        return ClientRegistrations.fromIssuerLocation(client.getIssuer())
            .registrationId(client.getName())
            .clientId(client.getId())
            .clientSecret(client.getSecret())
            .clientName(client.getId())
            .clientAuthenticationMethod(ClientAuthenticationMethod.CLIENT_SECRET_BASIC)
            .scope(service.getScopes())
            .build();
    }

    @Bean
    public OpenAIREAuthenticationFilter filter() {
        return new OpenAIREAuthenticationFilter(domains);
    }

    @Bean
    public ClientRegistrationRepository clientRegistrationRepository() {
        // Holds exactly one registration, built once when this bean is created.
        return new InMemoryClientRegistrationRepository(getClientRegistration());
    }

    @Bean
    public OAuth2AuthorizedClientRepository authorizedClientRepository() {
        // Authorized clients and their tokens live in the HTTP session, so they are gone once the
        // session ends.
        return new HttpSessionOAuth2AuthorizedClientRepository();
    }

}
