/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a polygon symbol of the style editor's JSON, with the keys the style export reads.
 * Filled by fastjson through its public fields.
 */
package com.northpool.service.config.style.style.style;

public class Polygon {

    public Boolean cross;
    public double[] dash;
    public String fillColor;
    public String fillOpacity;
    public String shadowColor;
    public Double shadowHight;
    public String sparsity;
    public String stroke;
    public String strokeColor;
    public String strokeOpacity;
    public String strokeWidth;
    public String texture;
    public String textureratio;
    public String xspace;
    public String yspace;

    public Boolean getCross() {
        return cross;
    }

    public double[] getDash() {
        return dash;
    }

    public String getFillColor() {
        return fillColor;
    }

    public String getFillOpacity() {
        return fillOpacity;
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public Double getShadowHight() {
        return shadowHight;
    }

    public String getSparsity() {
        return sparsity;
    }

    public String getStroke() {
        return stroke;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public String getStrokeOpacity() {
        return strokeOpacity;
    }

    public String getStrokeWidth() {
        return strokeWidth;
    }

    public String getTexture() {
        return texture;
    }

    public String getTextureratio() {
        return textureratio;
    }

    public String getXspace() {
        return xspace;
    }

    public String getYspace() {
        return yspace;
    }
}
