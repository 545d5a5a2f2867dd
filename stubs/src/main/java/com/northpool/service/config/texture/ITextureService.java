/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a texture registered in the engine.
 */
package com.northpool.service.config.texture;

public interface ITextureService {

    String getId();

    TextureBean getBean();

    String toJson();
}
