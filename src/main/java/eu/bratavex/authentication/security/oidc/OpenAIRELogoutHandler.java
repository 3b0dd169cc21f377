/*
 * Spring Security logout handler that, on each logout, passes the request and the injected
 * configuration properties to Redirect.setRedirect.
 */
package eu.bratavex.authentication.security.oidc;

import eu.bratavex.authentication.configuration.Properties;
import eu.bratavex.authentication.utils.Redirect;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.logout.LogoutHandler;
import org.springframework.stereotype.Service;

@Service
public class OpenAIRELogoutHandler implements LogoutHandler {

    /**
     * Set once by the constructor and only read afterwards.
     */
    private final Properties properties;


    @Autowired
    public OpenAIRELogoutHandler(Properties properties) {

        this.properties = properties;
    }



    @Override
    public void logout(HttpServletRequest request, HttpServletResponse response, Authentication authentication) {

        // The authentication and response arguments are ignored, so this runs even when
        // authentication is null.
        Redirect.setRedirect(request, properties);
    }
}
