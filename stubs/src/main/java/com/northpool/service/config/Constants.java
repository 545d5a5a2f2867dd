/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * constants of the engine's service configuration.
 */
package com.northpool.service.config;

public class Constants {

    public enum FONT_FILE_TYPE {
        pbf, ttf, otf
    }

    public enum FONT_STYLE {
        normal, italic
    }

    public enum FONT_WEIGHT {
        normal, bold
    }

    public enum TEXTURE_TYPE {
        png, svg
    }

    public enum LABEL_TYPE {
        line, area
    }
}
