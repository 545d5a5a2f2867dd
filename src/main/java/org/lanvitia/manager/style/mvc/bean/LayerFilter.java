/*
 * Holds one layer name and the filter text applied to it, as a mutable bean with a no-arg
 * constructor for binding; LevelFilter collects these per level.
 */
package org.lanvitia.manager.style.mvc.bean;

/**
 * 图层的过滤条件
 */
public class LayerFilter {
    /** 图层 */
    private String layer;
    /** 过滤 */
    private String filter;

    public String getLayer() {
        return layer;
    }

    public void setLayer(String layer) {
        this.layer = layer;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public LayerFilter() {
    }

    public LayerFilter(String layer, String filter) {
        this.layer = layer;
        this.filter = filter;
    }
}
