/*
 * Serves the endpoints the security chain lets through without a session. User info and token
 * refresh are delegated to UserInfoService, while the provider return works on the HTTP session
 * directly.
 */
package eu.bratavex.authentication.controllers;

import eu.bratavex.authentication.configuration.AuthenticationConfiguration;
import eu.bratavex.authentication.entities.TokenResponse;
import eu.bratavex.authentication.entities.User;
import eu.bratavex.authentication.services.UserInfoService;
import eu.bratavex.authentication.utils.Redirect;
import eu.bratavex.uoaauthorizationlibrary.authorization.exceptions.http.NotFoundException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class UserInfoController {

    private final UserInfoService service;

    public UserInfoController(UserInfoService service) {
        this.service = service;
    }

    @GetMapping("/userInfo")
    public User getUserInfo(HttpServletRequest request) throws NotFoundException {
        // When there is no session the caller gets 404, as the tests check, through
        // NotFoundException.
        return service.getUserInfo(request);
    }

    @GetMapping("/refreshToken")
    public TokenResponse refreshToken(@RequestParam String refreshToken) {
        // The refresh token comes as a query parameter and needs no session; the answer keeps the
        // provider's field names through TokenResponse.
        return service.getAccessToken(refreshToken);
    }

    /**
     * The return from the provider: sends the browser on to the stored redirect. On the return from
     * sign-out, marked by the "logout" flag, the session ends here.
     */
    @GetMapping(AuthenticationConfiguration.REDIRECT_URL)
    public void redirect(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Passing false avoids creating a session for a browser that has none; in that case
        // nothing is written and an empty 200 is returned.
        HttpSession session = request.getSession(false);
        if (session != null) {
            String redirect = (String) session.getAttribute(Redirect.REDIRECT);
            // Removed before any redirect or invalidation, so a later return to this endpoint
            // cannot reuse the same target.
            session.removeAttribute(Redirect.REDIRECT);
            if (session.getAttribute("logout") != null) {
                session.invalidate();
            }
            // With no stored target, for example one refused by the domain check, the browser
            // stays at /redirect with an empty response.
            if (redirect != null) {
                response.sendRedirect(redirect);
            }
        }
    }
}
