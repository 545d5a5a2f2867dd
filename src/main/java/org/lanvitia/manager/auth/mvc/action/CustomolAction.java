/*
 * Answers the login-state check for two URLs. A request whose Referer contains
 * "/customol/index.html" and that carries no remote user is signed in as a fixed visitor with
 * ROLE_USER, and that login is stored in the HTTP session. Any other request without a user
 * principal receives a 403 with a JSON failure body. An already authenticated request gets an
 * empty response with the default status.
 */
package org.lanvitia.manager.auth.mvc.action;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.lanvitia.manager.base.response.BaseResponse;
import org.lanvitia.manager.base.response.PostAndGetMapping;

@RestController
@RequestMapping
public class CustomolAction {

    Logger log = LoggerFactory.getLogger(getClass());

    /**
     * This is the fixed user name given to every visitor session created below.
     */
    final static String VISITOR_USER_NAME = "__visitor__";

    @Autowired
    PasswordEncoder passwordEncoder;

    @PostAndGetMapping(value = {"/customol/app/login/checkLogin.do", "/app/login/checkLogin.do"})
    void checkLogin(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // 如果检测到当前是登录来源地址是/customol/而且当前无用户信息.则模拟登录人员名称为访问者请求数据。
        if (StringUtils.contains(request.getHeader("Referer"), "/customol/index.html") && StringUtils.isBlank(request.getRemoteUser())) {
            SecurityContext context = SecurityContextHolder.getContext();
            // The visitor's password is the encoded empty string, and the only authority granted
            // is ROLE_USER.
            UserDetails userDetails = new User(VISITOR_USER_NAME, passwordEncoder.encode(""), AuthorityUtils.commaSeparatedStringToAuthorityList("ROLE_USER"));
            UsernamePasswordAuthenticationToken authRequest = new UsernamePasswordAuthenticationToken(userDetails, userDetails.getPassword(), userDetails.getAuthorities());
            context.setAuthentication(authRequest);

            // Storing the context under this session attribute lets later requests in the same
            // session restore the visitor login; setting it on the thread alone would last only
            // for this request.
            request.getSession().setAttribute("SPRING_SECURITY_CONTEXT", context);

        } else if (request.getUserPrincipal() == null) {
            // The charset and content type are set before getWriter() is called, so the JSON body
            // is written as UTF-8.
            response.setCharacterEncoding("utf-8");
            response.setContentType("application/json;charset=utf-8");
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            response.getWriter().print(JSONObject.toJSONString(BaseResponse.failure("NO PERMISSION")));
        }
    }
}
