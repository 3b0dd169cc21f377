/*
 * Binds the authentication.client.* settings into one Client, which starts as an empty object, so
 * reading it without such settings gives null fields rather than null.
 */
package eu.bratavex.authentication.configuration;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "authentication")
public class Properties {

    private Client client = new Client();

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }
}
