/*
 * Takes the client address from X-Forwarded-For, then X-Real-IP, then the socket peer, skipping
 * blank or "unknown" header values.
 */
package org.lanvitia.manager.base.utils;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * 请求工具
 */
public class RequestUtil {

    /**
     * 客户端地址，经过代理时取 X-Forwarded-For 的第一个地址
     */
    public static String getRemoteHost(HttpServletRequest request) {
        String ip = request.getHeader("X-Forwarded-For");
        if (StringUtils.isBlank(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("X-Real-IP");
        }
        if (StringUtils.isBlank(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getRemoteAddr();
        }
        // Keeps only the first comma-separated entry: a header of "x, y" gives x.
        return ip.split(",")[0].trim();
    }
}
