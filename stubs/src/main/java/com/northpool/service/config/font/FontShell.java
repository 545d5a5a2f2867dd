/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a font over its bean.
 */
package com.northpool.service.config.font;

public class FontShell implements IFontService {

    private final FontBean bean;

    public FontShell(FontBean bean) {
        this.bean = bean;
    }

    @Override
    public FontBean getBean() {
        return bean;
    }
}
