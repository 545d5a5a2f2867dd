/*
 * Adapts a stored user into the principal Spring Security works with. create copies the id,
 * username and password of a TbUserEntity and turns its role into authorities prefixed with ROLE_.
 * Fields are final and set once in the constructor. All four account-status checks return true, so
 * this class never reports an account as expired, locked or disabled.
 */
package org.lanvitia.manager.auth.mvc.bean;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.userdetails.UserDetails;
import org.lanvitia.manager.auth.mvc.dto.TbUserEntity;

/**
 * 登录用户信息
 */
public class UserInfo implements UserDetails {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String username;
    private final String password;
    private final Collection<? extends GrantedAuthority> authorities;

    public UserInfo(String id, String username, String password, Collection<? extends GrantedAuthority> authorities) {
        this.id = id;
        this.username = username;
        this.password = password;
        this.authorities = authorities;
    }

    public static UserInfo create(TbUserEntity user) {
        // A role of ADMIN gives one authority, ROLE_ADMIN. commaSeparatedStringToAuthorityList
        // splits on commas, so a role of A,B gives ROLE_A and B, with the prefix on the first
        // entry only. A null role becomes ROLE_null.
        return new UserInfo(user.getId(), user.getUsername(), user.getPassword(),
                AuthorityUtils.commaSeparatedStringToAuthorityList("ROLE_" + user.getRole()));
    }

    public String getId() {
        return id;
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        return authorities;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public boolean isAccountNonExpired() {
        return true;
    }

    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
