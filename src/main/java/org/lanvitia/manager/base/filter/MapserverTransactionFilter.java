/*
 * Servlet filter that lets each request run through the rest of the chain and then calls
 * MapserverTransactionManager.release on the same thread.
 */
package org.lanvitia.manager.base.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.springframework.stereotype.Component;
import org.lanvitia.manager.base.task.MapserverTransactionManager;

/**
 * 每个请求结束后释放当前线程的 Mapserver 任务链
 */
@Component
public class MapserverTransactionFilter implements Filter {

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        try {
            chain.doFilter(req, res);
        } finally {
            MapserverTransactionManager.release();
        }
    }
}
