/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a point symbol of the style editor's JSON (scatter or bubble), with the keys the style export reads.
 * Filled by fastjson through its public fields.
 */
package com.northpool.service.config.style.style.style;

public class Point {

    public String bubbleStrokeWidth;
    public String circleR;
    public String colorArr;
    public String defaultRadius;
    public String field;
    public String fillAlpha;
    public String fillColor;
    public String fillType;
    public String imageHeight;
    public String imageWidth;
    public String labelType;
    public String maxWeight;
    public String numMax;
    public String numMin;
    public String originAngle;
    public String radius;
    public String radiusMax;
    public String radiusMin;
    public String ratoteField;
    public String strokeAlpha;
    public String strokeColor;
    public String texture;
    public String type;

    public String getBubbleStrokeWidth() {
        return bubbleStrokeWidth;
    }

    public String getCircleR() {
        return circleR;
    }

    public String getColorArr() {
        return colorArr;
    }

    public String getDefaultRadius() {
        return defaultRadius;
    }

    public String getField() {
        return field;
    }

    public String getFillAlpha() {
        return fillAlpha;
    }

    public String getFillColor() {
        return fillColor;
    }

    public String getFillType() {
        return fillType;
    }

    public String getImageHeight() {
        return imageHeight;
    }

    public String getImageWidth() {
        return imageWidth;
    }

    public String getLabelType() {
        return labelType;
    }

    public String getMaxWeight() {
        return maxWeight;
    }

    public String getNumMax() {
        return numMax;
    }

    public String getNumMin() {
        return numMin;
    }

    public String getOriginAngle() {
        return originAngle;
    }

    public String getRadius() {
        return radius;
    }

    public String getRadiusMax() {
        return radiusMax;
    }

    public String getRadiusMin() {
        return radiusMin;
    }

    public String getRatoteField() {
        return ratoteField;
    }

    public String getStrokeAlpha() {
        return strokeAlpha;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public String getTexture() {
        return texture;
    }

    public String getType() {
        return type;
    }
}
