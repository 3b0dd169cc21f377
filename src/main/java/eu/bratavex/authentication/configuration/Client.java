package eu.bratavex.authentication.configuration;

/**
 * The client registered at the OpenID Connect provider, under authentication.client.
 */
public class Client {

    private String issuer;
    private String name;
    private String id;
    private String secret;
    /**
     * Optional logout URL prefix; the encoded return address is appended to it.
     */
    private String logout;

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getLogout() {
        return logout;
    }

    public void setLogout(String logout) {
        this.logout = logout;
    }
}
