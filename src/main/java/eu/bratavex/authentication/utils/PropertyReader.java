package eu.bratavex.authentication.utils;

import java.util.Set;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class PropertyReader {

    /**
     * The scopes requested at the provider, comma separated in authentication.scopes.
     */
    @Value("${authentication.scopes}")
    private Set<String> scopes;

    public Set<String> getScopes() {
        return scopes;
    }
}
