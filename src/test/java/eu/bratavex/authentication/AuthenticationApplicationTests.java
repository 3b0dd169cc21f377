/*
 * Runs the whole service on a random port against an in-process mock OpenID Connect provider,
 * driven by a cookie-keeping HTTP client that acts as a browser. The provider's issuer URL feeds
 * discovery of the client registration. Sign-in tests queue a token callback, follow redirects
 * until the browser leaves localhost, then read /userInfo with the same cookies. Two tests call
 * Redirect and AuthoritiesMapper directly, without HTTP.
 */
package eu.bratavex.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import eu.bratavex.authentication.utils.AuthoritiesMapper;
import eu.bratavex.authentication.utils.Redirect;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import no.nav.security.mock.oauth2.MockOAuth2Server;
import no.nav.security.mock.oauth2.token.DefaultOAuth2TokenCallback;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
    properties = "authorization.security.domains=example.org")
class AuthenticationApplicationTests {

    static final MockOAuth2Server provider = new MockOAuth2Server();

    static {
        // Started in a static block so the provider is already listening when
        // @DynamicPropertySource asks for its issuer URL at context start.
        provider.start();
    }

    @DynamicPropertySource
    static void issuer(DynamicPropertyRegistry registry) {
        registry.add("authentication.client.issuer", () -> provider.issuerUrl("default").toString());
    }

    @LocalServerPort
    int port;

    /**
     * The CookieManager carries the session cookie between calls, so one test's requests share a
     * session; JUnit creates a new instance, and so a new client, for each test.
     */
    final HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    HttpResponse<String> send(URI uri) throws Exception {
        return browser.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString());
    }

    HttpResponse<String> get(String path) throws Exception {
        return send(URI.create("http://localhost:" + port + path));
    }

    /** Opens the address and follows redirects as a browser does, up to the first host off this machine. */
    URI open(String path) throws Exception {
        URI uri = URI.create("http://localhost:" + port + path);
        // The mock provider also listens on localhost, so its authorize step is followed as well;
        // the loop ends at an outside host such as app.example.org, or at a response without
        // Location.
        while (uri.getHost().equals("localhost")) {
            Optional<String> location = send(uri).headers().firstValue("Location");
            if (location.isEmpty()) {
                return uri;
            }
            // resolve handles relative Location values against the current address.
            uri = uri.resolve(location.get());
        }
        return uri;
    }

    URI signIn(String redirect) throws Exception {
        // Sets what the next issued token holds: the subject, audience security, two entitlements
        // and a lifetime of 3600 seconds.
        provider.enqueueCallback(new DefaultOAuth2TokenCallback("default", "alice", "JWT", List.of("security"),
            Map.of("eduperson_entitlement", List.of("urn:a", "urn:b")), 3600));
        // oidc is the registration id that the discovery test looks up.
        return open("/oauth2/authorization/oidc?redirect=" + redirect);
    }

    JsonNode userInfo() throws Exception {
        return new ObjectMapper().readTree(get("/userInfo").body());
    }

    @Test
    void startBuildsTheRegistrationFromDiscovery(@Autowired ClientRegistrationRepository registrations) {
        ClientRegistration registration = registrations.findByRegistrationId("oidc");
        assertEquals("security", registration.getClientName());
        assertEquals(provider.tokenEndpointUrl("default").toString(), registration.getProviderDetails().getTokenUri());
        // offline_access is the OpenID Connect scope that asks the provider for a refresh token.
        assertTrue(registration.getScopes().contains("offline_access"));
    }

    @Test
    void signInEndsAtTheRedirectAndUserInfoShowsTheUser() throws Exception {
        assertEquals(URI.create("https://app.example.org/home"), signIn("https://app.example.org/home"));
        JsonNode user = userInfo();
        assertEquals("alice", user.at("/claims/sub").asText());
        // Authorities come from a set, so their order is not fixed and both are compared as sets.
        assertEquals(Set.of("urn:a", "urn:b"), Set.of(user.at("/authorities/0").asText(), user.at("/authorities/1").asText()));
        assertFalse(user.get("accessToken").asText().isEmpty());
        assertFalse(user.get("refreshToken").asText().isEmpty());
    }

    @Test
    void signInDoesNotFollowARedirectOutsideTheDomains() throws Exception {
        // The host example.org.evil.net contains the domain text but neither equals example.org
        // nor ends with .example.org, so nothing is stored and the browser stops at /redirect.
        assertEquals("/redirect", signIn("https://example.org.evil.net/").getPath());
    }

    @Test
    void userInfoWithoutSessionIsNotFound() throws Exception {
        // A fresh client sends no cookie, so there is no session.
        assertEquals(404, get("/userInfo").statusCode());
    }

    @Test
    void refreshAnswersWithANewAccessToken() throws Exception {
        signIn("https://example.org/");
        JsonNode user = userInfo();
        JsonNode tokens = new ObjectMapper().readTree(get("/refreshToken?refreshToken=" + user.get("refreshToken").asText()).body());
        assertFalse(tokens.get("access_token").asText().isEmpty());
        // The refreshed access token must differ from the one issued at sign-in.
        assertNotEquals(user.get("accessToken").asText(), tokens.get("access_token").asText());
    }

    @Test
    void signOutEndsAtTheRedirectRevokesAndEndsTheSession() throws Exception {
        signIn("https://example.org/");
        String refreshToken = userInfo().get("refreshToken").asText();
        // Following the sign-out redirects must end at the given address, and the session must be
        // gone afterwards.
        assertEquals(URI.create("https://app.example.org/bye"), open("/logout?redirect=https://app.example.org/bye"));
        assertEquals(404, get("/userInfo").statusCode());
        RecordedRequest request;
        // The provider records every request it got, discovery and token calls included, so
        // requests are taken until the revoke call; if none comes, takeRequest yields null after
        // five seconds and the test fails.
        do {
            request = provider.takeRequest(5, TimeUnit.SECONDS);
        } while (!request.getPath().endsWith("/revoke"));
        // The revoke body must carry the refresh token that /userInfo showed before sign-out.
        assertTrue(request.getBody().readUtf8().contains("token=" + refreshToken));
    }

    @Test
    void redirectIsKeptOnlyForHostsWithinTheDomains() {
        // Of these five, only the first two are kept: badexample.org ends with example.org but not
        // with .example.org, /a has no host, and the space in not a url makes URI.create throw.
        for (String redirect : List.of("https://example.org/a", "https://app.example.org/a", "https://badexample.org/a", "/a", "not a url")) {
            MockHttpServletRequest request = new MockHttpServletRequest();
            request.setParameter("redirect", redirect);
            Redirect.setRedirect(request, List.of("example.org"));
            Object kept = request.getSession().getAttribute("redirect");
            // The expected value is worked out per case, kept only when the string contains
            // example.org/ and not bad, which matches exactly the two allowed addresses.
            assertEquals(redirect.contains("example.org/") && !redirect.contains("bad") ? redirect : null, kept, redirect);
        }
    }

    @Test
    void aMissingEntitlementClaimGivesNoAuthorities() {
        // null stands for a token without the entitlement claim.
        assertTrue(AuthoritiesMapper.map(null).isEmpty());
    }
}
