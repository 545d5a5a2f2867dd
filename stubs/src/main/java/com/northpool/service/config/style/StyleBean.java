/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a map style of a vector service: its key (uuid), name, owning service, thumbnail
 * bounds, style JSON and the textures it uses.
 */
package com.northpool.service.config.style;

public class StyleBean {

    private String uuid;
    private String name;
    private String ownServer;
    private double xmin;
    private double ymin;
    private double xmax;
    private double ymax;
    private String styleJson;
    private String[] textureLabel = new String[0];
    private String[] textureLayer = new String[0];

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwnServer() {
        return ownServer;
    }

    public void setOwnServer(String ownServer) {
        this.ownServer = ownServer;
    }

    public double getXmin() {
        return xmin;
    }

    public void setXmin(double xmin) {
        this.xmin = xmin;
    }

    public double getYmin() {
        return ymin;
    }

    public void setYmin(double ymin) {
        this.ymin = ymin;
    }

    public double getXmax() {
        return xmax;
    }

    public void setXmax(double xmax) {
        this.xmax = xmax;
    }

    public double getYmax() {
        return ymax;
    }

    public void setYmax(double ymax) {
        this.ymax = ymax;
    }

    public String getStyleJson() {
        return styleJson;
    }

    public void setStyleJson(String styleJson) {
        this.styleJson = styleJson;
    }

    public String[] getTextureLabel() {
        return textureLabel;
    }

    public void setTextureLabel(String[] textureLabel) {
        this.textureLabel = textureLabel;
    }

    public String[] getTextureLayer() {
        return textureLayer;
    }

    public void setTextureLayer(String[] textureLayer) {
        this.textureLayer = textureLayer;
    }
}
