/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * the advanced options of a data service (labels), read from the project's JSON.
 */
package com.northpool.service.config.data_service;

public class DataServiceAdvancedOptions {

    private boolean hasLineLabel;
    private boolean hasPolygonLabel;
    private Integer[] singlePolygonLabelLevel;
    private boolean ignoreOnePointFeature;

    public boolean isHasLineLabel() {
        return hasLineLabel;
    }

    public void setHasLineLabel(boolean hasLineLabel) {
        this.hasLineLabel = hasLineLabel;
    }

    public boolean isHasPolygonLabel() {
        return hasPolygonLabel;
    }

    public void setHasPolygonLabel(boolean hasPolygonLabel) {
        this.hasPolygonLabel = hasPolygonLabel;
    }

    public Integer[] getSinglePolygonLabelLevel() {
        return singlePolygonLabelLevel;
    }

    public void setSinglePolygonLabelLevel(Integer[] singlePolygonLabelLevel) {
        this.singlePolygonLabelLevel = singlePolygonLabelLevel;
    }

    public boolean isIgnoreOnePointFeature() {
        return ignoreOnePointFeature;
    }

    public void setIgnoreOnePointFeature(boolean ignoreOnePointFeature) {
        this.ignoreOnePointFeature = ignoreOnePointFeature;
    }
}
