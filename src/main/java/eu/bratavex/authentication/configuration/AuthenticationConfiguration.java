package eu.bratavex.authentication.configuration;

import org.springframework.context.annotation.Configuration;

@Configuration
public class AuthenticationConfiguration {

    /**
     * Where the browser comes back after signing in or out at the provider.
     */
    public static final String REDIRECT_URL = "/redirect";
}
