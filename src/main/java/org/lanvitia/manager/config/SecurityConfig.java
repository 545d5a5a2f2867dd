/*
 * Builds the web security setup: a BCrypt password encoder, an authentication manager and a filter
 * chain. The manager checks credentials loaded by UserDetailServiceImpl against BCrypt hashes. The
 * chain's rules depend on the project login mode: with login disabled every request passes, and
 * otherwise only .do paths outside the listed public ones need an authenticated user. An
 * unauthenticated request to a protected path gets a 403 JSON failure body instead of a redirect.
 */
package org.lanvitia.manager.config;

import com.alibaba.fastjson.JSONObject;

import javax.servlet.http.HttpServletResponse;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.lanvitia.manager.auth.mvc.service.impl.UserDetailServiceImpl;
import org.lanvitia.manager.base.response.BaseResponse;

/**
 * 登录控制：project.login 为 disable 时不需要登录；否则除登录、访客与字典接口外，*.do 接口需要登录
 */
@Configuration
@EnableWebSecurity
public class SecurityConfig {

    @Bean
    public PasswordEncoder passwordEncoder() {
        return new BCryptPasswordEncoder();
    }

    @Bean
    public AuthenticationManager authenticationManager(UserDetailServiceImpl userDetailService, PasswordEncoder passwordEncoder) {
        DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
        provider.setUserDetailsService(userDetailService);
        provider.setPasswordEncoder(passwordEncoder);
        return new ProviderManager(provider);
    }

    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http, ProjectConfig projectConfig) throws Exception {
        http.csrf().disable().cors().and().headers().frameOptions().sameOrigin();
        // The mode is compared as text: the string form of LoginMode.disable must equal
        // projectConfig.getLogin() exactly. Any other value, null included, selects the protected
        // branch.
        if (String.valueOf(ProjectConfig.LoginMode.disable).equals(projectConfig.getLogin())) {
            http.authorizeRequests().anyRequest().permitAll();
        } else {
            // Rules are checked in order and the first match wins. For example, "/auth/login.do"
            // is permitted by the first rule, "/layer/list.do" needs login, and "/index.html"
            // falls through to permitAll.
            http.authorizeRequests()
                    .antMatchers("/auth/**", "/app/login/checkLogin.do", "/customol/**", "/dictionary.do").permitAll()
                    .antMatchers("/**/*.do").authenticated()
                    .anyRequest().permitAll();
        }
        http.exceptionHandling().authenticationEntryPoint((request, response, e) -> {
            // Encoding and content type are set before getWriter, so the writer encodes the body
            // as UTF-8.
            response.setCharacterEncoding("utf-8");
            response.setContentType("application/json;charset=utf-8");
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            response.getWriter().print(JSONObject.toJSONString(BaseResponse.failure("NO PERMISSION")));
        });
        return http.build();
    }
}
