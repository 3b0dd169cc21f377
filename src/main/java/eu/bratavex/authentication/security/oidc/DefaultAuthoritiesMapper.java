/*
 * Supplies the OpenID Connect client with a user's granted authorities, always granting none
 * whatever the ID token or user info holds.
 */
package eu.bratavex.authentication.security.oidc;

import com.nimbusds.jwt.JWT;

import java.util.Collection;
import java.util.HashSet;

import org.mitre.openid.connect.client.OIDCAuthoritiesMapper;
import org.mitre.openid.connect.model.UserInfo;
import org.springframework.security.core.GrantedAuthority;

public class DefaultAuthoritiesMapper implements OIDCAuthoritiesMapper {
	@Override
	public Collection<? extends GrantedAuthority> mapAuthorities(JWT jwtToken, UserInfo userInfo) {
		// Each call builds a fresh empty set rather than returning null.
		return new HashSet<>();
	}
}
