/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * the engine's register of fonts, by family, style, weight and file type.
 */
package com.northpool.service.manager.font;

import com.northpool.service.config.Constants;
import com.northpool.service.config.font.IFontService;
import com.northpool.service.manager.abstractclass.NotFoundException;

public interface IFontManager {

    IFontService get(String family, Constants.FONT_STYLE style, Constants.FONT_WEIGHT weight, Constants.FONT_FILE_TYPE fileType);

    void register(IFontService font);

    void unRegister(String family, Constants.FONT_STYLE style, Constants.FONT_WEIGHT weight, Constants.FONT_FILE_TYPE fileType)
            throws NotFoundException;

    /**
     * Removes every font of the family (none is fine).
     */
    void unRegisterByFamily(String family);
}
