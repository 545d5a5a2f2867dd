/*
 * Guards requests ending in .do when the project's validateAtlas setting is on. A request without
 * an atlas-token header is stopped with status 403 and a Not Found body. Every other request
 * passes down the chain unchanged.
 */
package org.lanvitia.manager.base.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.lanvitia.manager.config.ProjectConfig;

@Component
public class AccessHeaderValidationFilter implements Filter {

    @Autowired
    private ProjectConfig projectConfig;

    @Override
    public void init(FilterConfig config) {
    }

    @Override
    public void destroy() {
    }


    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {

        // The flag is checked first, so with validation off no request is inspected.
        if (projectConfig.getValidateAtlas()
                && (req instanceof HttpServletRequest && ((HttpServletRequest) req).getRequestURI().endsWith(".do"))) {
            this.doFilter((HttpServletRequest) req, (HttpServletResponse) res, chain);
        } else {
            chain.doFilter(req, res);
        }

    }

    public void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {

        String atlasToken = request.getHeader("atlas-token");
        // Only the header's presence is tested, so any value, even an empty one, passes; for
        // example, GET /x/list.do without the header gets 403.
        if (atlasToken == null) {
            response.setStatus(HttpStatus.FORBIDDEN.value());
            response.getOutputStream().write("Not Found".getBytes("UTF-8"));
            // The chain is not called here, so the request ends with this response.
            response.flushBuffer();
        } else {
            chain.doFilter(request, response);
        }
    }
}
