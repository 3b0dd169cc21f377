/*
 * Turns a list of entitlement strings into granted authorities.
 */
package eu.bratavex.authentication.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

public class AuthoritiesMapper {

    /**
     * One authority for each entitlement; a missing claim (null) gives none.
     */
    public static Collection<? extends GrantedAuthority> map(ArrayList<String> entitlements) {
        // The set drops duplicates, so [urn:a, urn:a] gives one authority, and the list's order is
        // not kept.
        Collection<GrantedAuthority> authorities = new HashSet<>();
        if (entitlements != null) {
            entitlements.forEach(entitlement -> authorities.add(new SimpleGrantedAuthority(entitlement)));
        }
        return authorities;
    }
}
