package eu.bratavex.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import no.nav.security.mock.oauth2.MockOAuth2Server;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
    properties = "authorization.security.domains=example.org")
class AuthenticationApplicationTests {

    static final MockOAuth2Server provider = new MockOAuth2Server();

    static {
        provider.start();
    }

    @DynamicPropertySource
    static void issuer(DynamicPropertyRegistry registry) {
        registry.add("authentication.client.issuer", () -> provider.issuerUrl("default").toString());
    }

    @Test
    void startBuildsTheRegistrationFromDiscovery(@Autowired ClientRegistrationRepository registrations) {
        ClientRegistration registration = registrations.findByRegistrationId("oidc");
        assertEquals("security", registration.getClientName());
        assertEquals(provider.tokenEndpointUrl("default").toString(), registration.getProviderDetails().getTokenUri());
        assertTrue(registration.getScopes().contains("offline_access"));
    }
}
