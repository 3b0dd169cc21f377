/*
 * Runs as a step of logout and passes the request and the configured domain list to
 * Redirect.setRedirect, which decides what redirect is recorded; the response and authentication
 * are ignored.
 */
package eu.bratavex.authentication.security;

import eu.bratavex.authentication.utils.Redirect;
import eu.bratavex.uoaauthorizationlibrary.authorization.configuration.SecurityProperties;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.logout.LogoutHandler;
import org.springframework.stereotype.Component;

@Component
public class OpenAIRELogoutHandler implements LogoutHandler {

    /**
     * Read once at construction from the shared security properties, so later property changes are
     * not seen.
     */
    private final List<String> domains;

    @Autowired
    public OpenAIRELogoutHandler(SecurityProperties properties) {
        domains = properties.getDomains();
    }

    @Override
    public void logout(HttpServletRequest request, HttpServletResponse response, Authentication authentication) {
        Redirect.setRedirect(request, domains);
    }
}
