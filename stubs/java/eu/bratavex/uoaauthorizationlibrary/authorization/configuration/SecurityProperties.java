/*
 * Stand-in for the authorization library's SecurityProperties, which is not served anywhere
 * reachable: only the members this service calls.
 */
package eu.bratavex.uoaauthorizationlibrary.authorization.configuration;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * The domains (authorization.security.domains) that a redirect's host must be or lie under.
 */
@Component
@ConfigurationProperties(prefix = "authorization.security")
public class SecurityProperties {

    private List<String> domains = new ArrayList<>();

    public List<String> getDomains() {
        return domains;
    }

    public void setDomains(List<String> domains) {
        this.domains = domains;
    }
}
