/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a texture over its bean.
 */
package com.northpool.service.config.texture;

import com.alibaba.fastjson.JSON;

public class TextureShell implements ITextureService {

    private final TextureBean bean;

    public TextureShell(TextureBean bean) {
        this.bean = bean;
    }

    @Override
    public String getId() {
        return bean.getId();
    }

    @Override
    public TextureBean getBean() {
        return bean;
    }

    @Override
    public String toJson() {
        return JSON.toJSONString(bean);
    }
}
