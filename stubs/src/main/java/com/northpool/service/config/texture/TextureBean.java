/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a texture or symbol image (Base64 content) registered in the engine.
 */
package com.northpool.service.config.texture;

import com.northpool.service.config.Constants;

public class TextureBean {

    private String id;
    private String name;
    private Constants.TEXTURE_TYPE type;
    private String content;
    private Long contentLength;
    private Integer width;
    private Integer height;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Constants.TEXTURE_TYPE getType() {
        return type;
    }

    public void setType(Constants.TEXTURE_TYPE type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getContentLength() {
        return contentLength;
    }

    public void setContentLength(Long contentLength) {
        this.contentLength = contentLength;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }
}
