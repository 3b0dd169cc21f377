package eu.bratavex.authentication.utils;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;
import java.util.List;

public class Redirect {

    /**
     * Session attribute under which the redirect is kept until the browser returns.
     */
    public static final String REDIRECT = "redirect";

    /**
     * Keeps the request's redirect parameter in the session when its host is one of the domains or
     * lies under one of them. Any other redirect is not kept.
     */
    public static void setRedirect(HttpServletRequest request, List<String> domains) {
        String redirect = request.getParameter(REDIRECT);
        if (redirect != null && isAllowed(redirect, domains)) {
            request.getSession().setAttribute(REDIRECT, redirect);
        }
    }

    private static boolean isAllowed(String redirect, List<String> domains) {
        try {
            String host = URI.create(redirect).getHost();
            return host != null && domains.stream().anyMatch(domain -> host.equals(domain) || host.endsWith("." + domain));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
