/*
 * Works out who is making the current request from the Spring Security context, falling back to a
 * placeholder user with id -1.
 */
package org.lanvitia.manager.auth.mvc.utils;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.lanvitia.manager.auth.mvc.bean.UserInfo;
import org.lanvitia.manager.base.context.SpringContextHolder;
import org.lanvitia.manager.config.ProjectConfig;

public class LoginUtils {

    /**
     * 未知用户（访客、未开启登录）的 id
     */
    public static final String UNKNOWN_USER_ID = "-1";

    /**
     * 当前登录用户；访客与未开启登录时返回未知用户，未登录时返回 null
     */
    public static UserInfo getLoginUser() {
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        // Cases are tried in order. A UserInfo principal is returned as is. Any other UserDetails
        // is wrapped with id -1 and no password, keeping its name and authorities. Otherwise the
        // result is an empty id -1 user when login is disabled, and null when it is not.
        Object principal = auth == null ? null : auth.getPrincipal();
        if (principal instanceof UserInfo) {
            return (UserInfo) principal;
        }
        if (principal instanceof UserDetails) {
            UserDetails visitor = (UserDetails) principal;
            return new UserInfo(UNKNOWN_USER_ID, visitor.getUsername(), null, visitor.getAuthorities());
        }
        // String.valueOf of the enum gives its name, so the configured login value must be exactly
        // disable, with the same case.
        if (String.valueOf(ProjectConfig.LoginMode.disable).equals(SpringContextHolder.getBean(ProjectConfig.class).getLogin())) {
            return new UserInfo(UNKNOWN_USER_ID, null, null, null);
        }
        return null;
    }
}
