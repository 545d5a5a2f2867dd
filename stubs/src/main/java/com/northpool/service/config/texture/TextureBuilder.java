/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * builds a texture from its JSON (as ITextureService.toJson writes it).
 */
package com.northpool.service.config.texture;

import com.alibaba.fastjson.JSON;

public class TextureBuilder {

    public ITextureService fromJson(String json) {
        return new TextureShell(JSON.parseObject(json, TextureBean.class));
    }
}
