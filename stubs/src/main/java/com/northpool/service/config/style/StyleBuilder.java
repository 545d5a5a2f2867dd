/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * builds a map style from its JSON (as IStyleService.toJson writes it).
 */
package com.northpool.service.config.style;

import com.alibaba.fastjson.JSON;

public class StyleBuilder {

    public IStyleService fromJson(String json) {
        return new StyleShell(JSON.parseObject(json, StyleBean.class));
    }
}
