/*
 * Holder for a data source's address, user and password, all set at once by its only constructor.
 * With no no-argument constructor, Jackson can write it out but can't read it back by default
 * without extra setup.
 */
package org.lanvitia.manager.service.sync.mvc.bean;

/**
 * 数据源连接信息，序列化后存入 f_connection_content：{"address":..,"user":..,"password":..}
 */
public class DatasourceConnectBean {

    private String address;
    private String user;
    private String password;

    public DatasourceConnectBean(String address, String user, String password) {
        this.address = address;
        this.user = user;
        this.password = password;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
