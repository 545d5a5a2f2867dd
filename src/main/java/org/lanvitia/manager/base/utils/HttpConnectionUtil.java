/*
 * Small blocking HTTP client over HttpURLConnection. postForm URL-encodes parallel name and value
 * arrays into a form body and returns the response as text. getImage returns the fetched bytes
 * Base64-encoded. Both go through open, which sets timeouts, and read, which checks for a 2xx
 * status, reads the whole body and disconnects in finally.
 */
package org.lanvitia.manager.base.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP 请求工具
 */
public class HttpConnectionUtil {

    private static Logger logger = LoggerFactory.getLogger(HttpConnectionUtil.class);

    /**
     * 以表单提交，状态码不是 2xx 时抛出异常
     */
    public static String postForm(String url, String[] paraNames, Object[] values) throws IOException {
        StringBuilder body = new StringBuilder();
        // Names and values pair by index, so values needs at least as many entries as paraNames. A
        // null value is sent empty: names [a, b] with values [1, null] give a=1&b=.
        for (int i = 0; i < paraNames.length; i++) {
            if (i > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(paraNames[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(values[i] == null ? "" : String.valueOf(values[i]), "UTF-8"));
        }
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The body is decoded as UTF-8 whatever charset the server declares.
        return new String(read(conn), StandardCharsets.UTF_8);
    }

    public static String post(String url, String[] paraNames, String[] values) throws IOException {
        return postForm(url, paraNames, values);
    }

    /**
     * 获取图片，返回 base64 编码；失败时返回 null
     */
    public static String getImage(String url) {
        try {
            // A non-2xx status or a malformed URL surfaces as IOException, so it is logged here
            // and gives null.
            return Base64.getEncoder().encodeToString(read(open(url)));
        } catch (IOException e) {
            logger.error("获取图片失败: {}", e.getMessage());
            return null;
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // 5 seconds to connect and 30 to read, both in milliseconds; a timeout arrives as an
        // IOException.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(30000);
        return conn;
    }

    private static byte[] read(HttpURLConnection conn) throws IOException {
        try {
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + ": " + conn.getURL());
            }
            try (InputStream in = conn.getInputStream()) {
                return IOUtils.toByteArray(in);
            }
        } finally {
            conn.disconnect();
        }
    }
}
