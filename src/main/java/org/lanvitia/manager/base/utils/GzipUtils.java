/*
 * Converts between a string and gzip bytes in memory. compress encodes with the caller's charset,
 * but uncompressed always decodes as UTF-8, so a round trip needs a UTF-8-compatible encoding on
 * the compress side. A null string, or null or empty bytes, gives null.
 */
package org.lanvitia.manager.base.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * gzip 压缩与解压
 */
public class GzipUtils {

    public static byte[] compress(String str, String encoding) throws IOException {
        if (str == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            // Closing the gzip stream at the end of the try block writes the trailer before
            // toByteArray reads the buffer.
            gzip.write(str.getBytes(encoding));
        }
        return out.toByteArray();
    }

    public static String uncompressed(byte[] bytes) throws IOException {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }
}
