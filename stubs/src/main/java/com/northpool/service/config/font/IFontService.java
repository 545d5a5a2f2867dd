/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a font registered in the engine.
 */
package com.northpool.service.config.font;

public interface IFontService {

    FontBean getBean();
}
