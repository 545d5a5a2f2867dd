/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a map style of a vector service: its key (uuid), name, owning service, thumbnail
 * bounds, style JSON and the textures it uses (the "texture" ids of its label styles and of its
 * other styles, read from the style JSON when it is set).
 */
package com.northpool.service.config.style;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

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
        JSONObject styles = styleJson == null ? null : JSON.parseObject(styleJson).getJSONObject("styles");
        if (styles != null) {
            Set<String> label = new LinkedHashSet<>(), layer = new LinkedHashSet<>();
            styles.values().stream().filter(JSONArray.class::isInstance)
                    .forEach(level -> collectTextures((JSONArray) level, label, layer));
            textureLabel = label.toArray(new String[0]);
            textureLayer = layer.toArray(new String[0]);
        }
    }

    private static void collectTextures(JSONArray nodes, Set<String> label, Set<String> layer) {
        for (int i = 0; nodes != null && i < nodes.size(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            JSONArray items = node.getJSONArray("style");
            for (int j = 0; items != null && j < items.size(); j++) {
                String texture = items.getJSONObject(j).getString("texture");
                if (texture != null && !texture.isEmpty()) {
                    (node.getString("labelType") == null || node.getString("labelType").isEmpty() ? layer : label).add(texture);
                }
            }
            collectTextures(node.getJSONArray("children"), label, layer);
        }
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
