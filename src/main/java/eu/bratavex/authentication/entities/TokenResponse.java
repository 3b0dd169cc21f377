package eu.bratavex.authentication.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The provider's token response, under the names the provider sends.
 */
public record TokenResponse(@JsonProperty("access_token") String accessToken,
                            @JsonProperty("token_type") String tokenType,
                            @JsonProperty("refresh_token") String refreshToken,
                            @JsonProperty("expires_in") Long expiresIn,
                            @JsonProperty("id_token") String idToken,
                            @JsonProperty("scope") String scope) {
}
