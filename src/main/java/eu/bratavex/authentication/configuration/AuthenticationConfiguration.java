/*
 * Wires the web security chain. Every path needs a session except a few public ones. A filter
 * records the requested redirect before the browser is sent to the provider. Sign-in uses OpenID
 * Connect with a custom user service. GET /logout runs two handlers and then the success handler.
 * The session is deliberately left alive at logout so the redirect endpoint can still read the
 * stored target before ending it.
 */
package eu.bratavex.authentication.configuration;

import eu.bratavex.authentication.security.OpenAIREAuthenticationFilter;
import eu.bratavex.authentication.security.OpenAIRELogoutHandler;
import eu.bratavex.authentication.security.OpenAIRELogoutSuccessHandler;
import eu.bratavex.authentication.services.SecurityService;
import eu.bratavex.authentication.services.UserInfoService;
import eu.bratavex.authentication.services.UserService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.oauth2.client.web.OAuth2AuthorizationRequestRedirectFilter;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.servlet.util.matcher.PathPatternRequestMatcher;

@Configuration
public class AuthenticationConfiguration {

    /**
     * Where the browser comes back after signing in or out at the provider.
     */
    public static final String REDIRECT_URL = "/redirect";

    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http,
                                                   OpenAIREAuthenticationFilter filter,
                                                   UserService userService,
                                                   OpenAIRELogoutHandler logoutHandler,
                                                   OpenAIRELogoutSuccessHandler logoutSuccessHandler,
                                                   SecurityService securityService,
                                                   UserInfoService userInfoService) throws Exception {
        return http
            // These answer callers without a session themselves.
            .authorizeHttpRequests(requests -> requests
                .requestMatchers(REDIRECT_URL, "/userInfo", "/refreshToken", "/error").permitAll()
                .anyRequest().authenticated())
            .addFilterBefore(filter, OAuth2AuthorizationRequestRedirectFilter.class)
            .oauth2Login(login -> login
                .userInfoEndpoint(userInfo -> userInfo.oidcUserService(userService))
                .defaultSuccessUrl(REDIRECT_URL, true))
            .logout(logout -> logout
                .logoutRequestMatcher(PathPatternRequestMatcher.withDefaults().matcher(HttpMethod.GET, "/logout"))
                .addLogoutHandler(logoutHandler)
                .addLogoutHandler((request, response, authentication) -> {
                    // Handlers run in the order they were added, so this one runs after
                    // logoutHandler; revocation is skipped whenever the security service reports
                    // no refresh token.
                    if (securityService.hasRefreshToken()) {
                        userInfoService.revoke(request);
                    }
                })
                // The session keeps the stored redirect until the browser returns to REDIRECT_URL,
                // which ends it there.
                .invalidateHttpSession(false)
                .logoutSuccessHandler(logoutSuccessHandler))
            .build();
    }
}
