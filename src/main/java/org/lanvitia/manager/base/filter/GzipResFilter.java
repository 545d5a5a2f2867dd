/*
 * Serves precompressed static files for every HTTP request it receives. It sets the content type
 * from the extension and resolves the path against the locations of the resource handler behind
 * the resourceHandlerMapping bean. It then streams the file bytes unchanged with a gzip
 * Content-Encoding, or answers 404 when no file is found.
 */
package org.lanvitia.manager.base.filter;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.core.io.Resource;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.util.StreamUtils;
import org.springframework.web.servlet.handler.SimpleUrlHandlerMapping;
import org.springframework.web.servlet.resource.PathResourceResolver;
import org.springframework.web.servlet.resource.ResourceHttpRequestHandler;
import org.lanvitia.manager.base.context.SpringContextHolder;

@Component
public class GzipResFilter implements Filter {

    // resource handler，用于检查资源
    private ResourceHttpRequestHandler resHandler;

    @Override
    public void init(FilterConfig config) {
    }

    @Override
    public void destroy() {
    }


    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {

        if (req instanceof HttpServletRequest) {
            this.doFilter((HttpServletRequest) req, (HttpServletResponse) res, chain);
        } else {
            chain.doFilter(req, res);
        }

    }

    public void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {

        String url = request.getRequestURI().toLowerCase();
        // The URI is lowercased first, so .GZCSS also counts as CSS; any other ending is labeled
        // JavaScript.
        if (url.endsWith(".gzcss")) {
            response.setContentType("text/css;charset=UTF-8");
        } else {
            response.setContentType("text/javascript;charset=UTF-8");
        }

        // The handler is looked up once, on the first request, and cached; it is whichever one the
        // mapping returns for that request. A failed lookup, including a null handler, becomes a
        // RuntimeException.
        if (resHandler == null) {
            SimpleUrlHandlerMapping handlerMapping = (SimpleUrlHandlerMapping) SpringContextHolder.getBean("resourceHandlerMapping");
            try {
                resHandler = (ResourceHttpRequestHandler) handlerMapping.getHandler(request).getHandler();
            } catch (Exception e) {
                throw new RuntimeException("resHandler 获取失败");
            }
        }

        PathResourceResolver resolver = new PathResourceResolver();
        // Strips the context path, and also /customol when present: with context /app, both
        // /app/customol/js/a.gzjs and /app/js/a.gzjs give /js/a.gzjs.
        String resPath = request.getRequestURI().contains("/customol/") ? request.getRequestURI().replace(request.getContextPath() + "/customol", "")
                : request.getRequestURI().replace(request.getContextPath(), "");
        // No resolver chain is passed; PathResourceResolver tries the handler's locations in order
        // and returns the first readable match, or null.
        Resource resource = resolver.resolveResource(request, resPath, resHandler.getLocations(), null);

        if (resource == null || !resource.exists()) {
            response.setStatus(HttpStatus.NOT_FOUND.value());
            response.getOutputStream().write("Not Found".getBytes("UTF-8"));
            response.flushBuffer();
        } else {

            try (InputStream in = resource.getInputStream()) {
                response.setStatus(HttpStatus.OK.value());
                // The bytes are copied as stored, so the file on disk must already be gzip data
                // for clients to decode it.
                response.setHeader("Content-Encoding", "gzip");
                StreamUtils.copy(in, response.getOutputStream());
                response.flushBuffer();
            }
        }

    }

}
