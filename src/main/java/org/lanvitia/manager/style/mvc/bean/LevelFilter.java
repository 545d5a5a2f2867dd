/*
 * Groups the LayerFilter entries that apply at one level, with the level kept as a string; the
 * list is stored by reference, so later changes to the caller's list show through.
 */
package org.lanvitia.manager.style.mvc.bean;

import java.util.List;

/**
 * 级别与图层过滤
 */
public class LevelFilter {
    /** 级别 */
    private String level;
    /** 该级别下的所有图层过滤 */
    private List<LayerFilter> layers;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public List<LayerFilter> getLayers() {
        return layers;
    }

    public void setLayers(List<LayerFilter> layers) {
        this.layers = layers;
    }

    public LevelFilter(String level, List<LayerFilter> layers) {
        this.level = level;
        this.layers = layers;
    }

    public LevelFilter() {
    }
}
