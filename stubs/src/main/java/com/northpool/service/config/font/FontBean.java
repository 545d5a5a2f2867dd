/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a font file registered in the engine, with its family, style, weight and type.
 */
package com.northpool.service.config.font;

import com.northpool.service.config.Constants;

public class FontBean {

    private String family;
    private Constants.FONT_FILE_TYPE fileType;
    private Constants.FONT_STYLE style;
    private Constants.FONT_WEIGHT weight;
    private String version;
    private byte[] content;
    private boolean defaultFont;
    private Boolean backendUnCommon;
    private Boolean foreendUnCommon;

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public Constants.FONT_FILE_TYPE getFileType() {
        return fileType;
    }

    public void setFileType(Constants.FONT_FILE_TYPE fileType) {
        this.fileType = fileType;
    }

    public Constants.FONT_STYLE getStyle() {
        return style;
    }

    public void setStyle(Constants.FONT_STYLE style) {
        this.style = style;
    }

    public Constants.FONT_WEIGHT getWeight() {
        return weight;
    }

    public void setWeight(Constants.FONT_WEIGHT weight) {
        this.weight = weight;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public void setDefaultFont(boolean defaultFont) {
        this.defaultFont = defaultFont;
    }

    public void setBackendUnCommon(Boolean backendUnCommon) {
        this.backendUnCommon = backendUnCommon;
    }

    public void setForeendUnCommon(Boolean foreendUnCommon) {
        this.foreendUnCommon = foreendUnCommon;
    }
}
