/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a map style over its bean.
 */
package com.northpool.service.config.style;

import com.alibaba.fastjson.JSON;

public class StyleShell implements IStyleService {

    private final StyleBean bean;

    public StyleShell(StyleBean bean) {
        this.bean = bean;
    }

    @Override
    public StyleBean getBean() {
        return bean;
    }

    @Override
    public String getName() {
        return bean.getName();
    }

    @Override
    public String getOwnServer() {
        return bean.getOwnServer();
    }

    @Override
    public String toJson() {
        return JSON.toJSONString(bean);
    }
}
