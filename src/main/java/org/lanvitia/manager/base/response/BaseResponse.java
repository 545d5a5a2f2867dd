/*
 * Uniform envelope of a success flag, message and data, plus helpers that write it straight to a
 * servlet response. The success and failure factories build the envelope. The gzip helpers
 * serialize it with fastjson and compress it into the body. The file helpers send raw bytes as a
 * download and, on failure, an uncompressed JSON envelope.
 */
package org.lanvitia.manager.base.response;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletResponse;

/**
 * 统一返回结果
 */
public class BaseResponse {

    private boolean success;

    private String msg;

    private Object data;

    public BaseResponse(boolean success, String msg, Object data) {
        this.success = success;
        this.msg = msg;
        this.data = data;
    }

    public static BaseResponse success(String msg) {
        return new BaseResponse(true, msg, null);
    }

    public static BaseResponse success(String msg, Object data) {
        return new BaseResponse(true, msg, data);
    }

    public static BaseResponse failure(String msg) {
        return new BaseResponse(false, msg, null);
    }

    /**
     * 以gzip压缩的json返回
     */
    public static void gzipSuccess(HttpServletResponse response, String msg, Object data) throws IOException {
        writeGzip(response, success(msg, data));
    }

    /**
     * Unlike gzipSuccess, this wraps IOException in an unchecked exception, so callers need not
     * declare it.
     */
    public static void gzipFailure(HttpServletResponse response, String msg) {
        try {
            writeGzip(response, failure(msg));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 以文件下载返回
     */
    public static void fileSuccess(HttpServletResponse response, byte[] bytes, String fileName) throws IOException {
        response.setContentType("application/octet-stream");
        // The file name is URL-encoded as UTF-8 so non-ASCII names fit in the header; URLEncoder
        // turns spaces into '+'.
        response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8"));
        OutputStream out = response.getOutputStream();
        out.write(bytes);
        // The stream is flushed but not closed here.
        out.flush();
    }

    public static void fileSuccess(HttpServletResponse response, String text, String fileName) throws IOException {
        fileSuccess(response, text.getBytes(StandardCharsets.UTF_8), fileName);
    }

    public static void fileFailure(HttpServletResponse response, String msg) {
        try {
            response.setContentType("application/json;charset=UTF-8");
            // Written without gzip and without a Content-Encoding header, unlike writeGzip.
            response.getOutputStream().write(JSON.toJSONString(failure(msg)).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void writeGzip(HttpServletResponse response, BaseResponse body) throws IOException {
        response.setContentType("application/json;charset=UTF-8");
        // The header tells the client to decompress the body, so it must accompany the compressed
        // stream.
        response.setHeader("Content-Encoding", "gzip");
        GZIPOutputStream out = new GZIPOutputStream(response.getOutputStream());
        out.write(JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
        // finish writes the gzip trailer without closing the servlet stream; without it the client
        // would get an incomplete gzip body.
        out.finish();
        out.flush();
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
