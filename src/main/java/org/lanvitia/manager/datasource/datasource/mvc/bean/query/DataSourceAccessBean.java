/*
 * Holds the address, user and password of a data source in the form kept in the connection json.
 * It also carries a type that is used only for checks.
 */
package org.lanvitia.manager.datasource.datasource.mvc.bean.query;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 数据源连接信息，以 json 存于 f_connection_content：{"address":..,"user":..,"password":..}
 */
public class DataSourceAccessBean {

    private String address;

    private String user;

    private String password;

    /**
     * 数据源类型，只在校验时使用，不写入连接信息
     */
    private Integer type;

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

    /**
     * fastjson skips this getter when serializing, so a bean with type 3 turns into json holding
     * only address, user and password. Reading json still sets type through the setter.
     */
    @JSONField(serialize = false)
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
