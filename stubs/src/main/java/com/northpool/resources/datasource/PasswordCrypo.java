/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a reversible encoding (Base64) of data source passwords.
 */
package com.northpool.resources.datasource;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class PasswordCrypo {

    public static String encode(String password) {
        return password == null ? null : Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String encoded) {
        return encoded == null ? null : new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
    }
}
