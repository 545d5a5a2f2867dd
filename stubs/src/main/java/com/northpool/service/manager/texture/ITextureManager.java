/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * the engine's register of textures, by id.
 */
package com.northpool.service.manager.texture;

import com.northpool.service.config.texture.ITextureService;
import com.northpool.service.manager.abstractclass.NotFoundException;

import java.util.List;

public interface ITextureManager {

    ITextureService get(String id);

    /**
     * The known textures among these ids.
     */
    List<ITextureService> listTextures(String[] ids);

    void add(List<ITextureService> textures);

    void remove(String[] ids) throws NotFoundException;

    /**
     * Removes what the engine holds under the id, if anything.
     */
    void clearDirty(String id);
}
