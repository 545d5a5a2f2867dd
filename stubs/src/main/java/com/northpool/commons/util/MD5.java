/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * MD5 digest of a text, as lowercase hex.
 */
package com.northpool.commons.util;

import org.apache.commons.codec.digest.DigestUtils;

public class MD5 {

    public static String getMD5String(String text) {
        return DigestUtils.md5Hex(text);
    }
}
