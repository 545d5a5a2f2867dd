/*
 * Read-only holder for the business database connection: url, username and driver class name. All
 * three are set once in the constructor, with no setters and no password field.
 */
package org.lanvitia.manager.devtool.model;

/**
 * 业务库连接信息（不含密码）
 */
public class DataSourceInfo {

    private String url;
    private String username;
    private String driverClassName;

    public DataSourceInfo(String url, String username, String driverClassName) {
        this.url = url;
        this.username = username;
        this.driverClassName = driverClassName;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public String getDriverClassName() {
        return driverClassName;
    }
}
