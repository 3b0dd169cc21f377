/*
 * Acts only on sign-in starts: it copies an allowed redirect parameter into the session, then lets
 * the chain continue to the provider redirect.
 */
package eu.bratavex.authentication.security;

import eu.bratavex.authentication.utils.Redirect;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;

import org.springframework.security.oauth2.client.web.OAuth2AuthorizationRequestRedirectFilter;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Stores the redirect of a sign-in start before the provider redirect goes out.
 */
public class OpenAIREAuthenticationFilter extends OncePerRequestFilter {

    private final List<String> domains;

    public OpenAIREAuthenticationFilter(List<String> domains) {
        this.domains = domains;
    }

    @Override
    protected boolean shouldNotFilter(HttpServletRequest request) {
        // Matches the context path plus /oauth2/authorization/, so /oauth2/authorization/oidc is
        // filtered and every other path, /logout included, is skipped.
        return !request.getRequestURI().startsWith(request.getContextPath() +
            OAuth2AuthorizationRequestRedirectFilter.DEFAULT_AUTHORIZATION_REQUEST_BASE_URI + "/");
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {
        // Uses the domains given at construction; an empty list keeps no redirect.
        Redirect.setRedirect(request, domains);
        chain.doFilter(request, response);
    }
}
