/*
 * Read-only holder for map server details: the url, the backend url and the default center. All
 * are plain strings fixed by the constructor, with no parsing or checks.
 */
package org.lanvitia.manager.devtool.model;

/**
 * 地图服务器信息
 */
public class MapServerInfo {

    private String url;
    private String backendUrl;
    private String defaultCenter;

    public MapServerInfo(String url, String backendUrl, String defaultCenter) {
        this.url = url;
        this.backendUrl = backendUrl;
        this.defaultCenter = defaultCenter;
    }

    public String getUrl() {
        return url;
    }

    public String getBackendUrl() {
        return backendUrl;
    }

    public String getDefaultCenter() {
        return defaultCenter;
    }
}
