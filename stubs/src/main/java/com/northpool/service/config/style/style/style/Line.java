/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a line symbol of the style editor's JSON, with the keys the style export reads.
 * Filled by fastjson through its public fields.
 */
package com.northpool.service.config.style.style.style;

public class Line {

    public double[] dash;
    public String lineCap;
    public String lineJoin;
    public Double sparsity;
    public Boolean stroke;
    public String strokeColor;
    public String strokeOpacity;
    public Double strokeWidth;

    public double[] getDash() {
        return dash;
    }

    public String getLineCap() {
        return lineCap;
    }

    public String getLineJoin() {
        return lineJoin;
    }

    public Double getSparsity() {
        return sparsity;
    }

    public Boolean getStroke() {
        return stroke;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public String getStrokeOpacity() {
        return strokeOpacity;
    }

    public Double getStrokeWidth() {
        return strokeWidth;
    }
}
