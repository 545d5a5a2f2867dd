/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * checks that the map server answers at its address, and throws when it does not.
 */
package com.northpool.devtool.AbnormalCheck;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class MapserverCheck {

    private final String url;

    private MapserverCheck(String url) {
        this.url = url;
    }

    public static MapserverCheck getInst(String url) {
        return new MapserverCheck(url);
    }

    public void check() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.getResponseCode();
            conn.disconnect();
        } catch (IOException e) {
            throw new RuntimeException("地图服务无法连接: " + url, e);
        }
    }
}
