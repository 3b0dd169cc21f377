/*
 * After logout succeeds, sends the browser to the identity provider's logout. If a logout URL is
 * configured, the encoded return address is appended to it; otherwise the provider's
 * end_session_endpoint from discovery metadata is used with client_id and
 * post_logout_redirect_uri. The return address is rebuilt from the current request plus
 * AuthenticationConfiguration.REDIRECT_URL.
 */
package eu.bratavex.authentication.security;

import eu.bratavex.authentication.configuration.AuthenticationConfiguration;
import eu.bratavex.authentication.configuration.Client;
import eu.bratavex.authentication.configuration.Properties;
import eu.bratavex.authentication.services.UserInfoService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.logout.LogoutSuccessHandler;
import org.springframework.stereotype.Component;

@Component
public class OpenAIRELogoutSuccessHandler implements LogoutSuccessHandler {

    private final Client client;
    private final UserInfoService service;

    @Autowired
    public OpenAIRELogoutSuccessHandler(Properties properties, UserInfoService service) {
        client = properties.getClient();
        this.service = service;
    }

    private String encodeValue(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }


    public String getRedirect(HttpServletRequest request) {
        return request.getScheme() +
            "://" +
            request.getServerName() +
            ((request.getServerPort() == 80 || request.getServerPort() == 443) ? "" : (":" + request.getServerPort())) +
            request.getContextPath() +
            AuthenticationConfiguration.REDIRECT_URL;
    }

    @Override
    public void onLogoutSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws IOException {
        // getSession() creates a session if none exists, so the logout flag is always stored for
        // later requests to read.
        request.getSession().setAttribute("logout", true);

        // The encoded return URL is appended directly with no parameter name, so the configured
        // value must end with any query prefix it needs.
        if (client.getLogout() != null) {
            response.sendRedirect(client.getLogout() +
                encodeValue(getRedirect(request)));
        } else {
            // Endpoint metadata comes from the client registration held by UserInfoService, which
            // was filled in from the issuer's discovery document.
            response.sendRedirect(service.getClient()
                .getProviderDetails()
                .getConfigurationMetadata()
                .get("end_session_endpoint") + "?" +
                "client_id=" + client.getId() +
                "&post_logout_redirect_uri=" + encodeValue(getRedirect(request)));
        }
    }
}
