/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a point or area label of the style editor's JSON, with the keys the style export reads.
 * Filled by fastjson through its public fields.
 */
package com.northpool.service.config.style.style.style;

public class PointLabel {

    public String avoidField;
    public String avoidWeight;
    public String direction;
    public String distance;
    public String eightDirections;
    public String fourDirections;
    public String graphicDistance;
    public String graphicHeight;
    public String graphicWidth;
    public String graphicXOffset;
    public String graphicYOffset;
    public String important;
    public String labelFunction;
    public String labelfield;
    public String pointBackgroundAlpha;
    public String pointBackgroundColor;
    public String pointBackgroundGap;
    public String pointBackgroundRadius;
    public String pointBoxDisance;
    public String pointFillFont;
    public String pointFillFontS;
    public String pointFillFontSize;
    public String pointFillFontStyle;
    public String pointFillFontWeight;
    public String pointFillStyle;
    public String pointHashBackground;
    public String pointLineWidth;
    public String pointStrokeAlpha;
    public String pointStrokeStyle;
    public String texture;

    public String getAvoidField() {
        return avoidField;
    }

    public String getAvoidWeight() {
        return avoidWeight;
    }

    public String getDirection() {
        return direction;
    }

    public String getDistance() {
        return distance;
    }

    public String getEightDirections() {
        return eightDirections;
    }

    public String getFourDirections() {
        return fourDirections;
    }

    public String getGraphicDistance() {
        return graphicDistance;
    }

    public String getGraphicHeight() {
        return graphicHeight;
    }

    public String getGraphicWidth() {
        return graphicWidth;
    }

    public String getGraphicXOffset() {
        return graphicXOffset;
    }

    public String getGraphicYOffset() {
        return graphicYOffset;
    }

    public String getImportant() {
        return important;
    }

    public String getLabelFunction() {
        return labelFunction;
    }

    public String getLabelfield() {
        return labelfield;
    }

    public String getPointBackgroundAlpha() {
        return pointBackgroundAlpha;
    }

    public String getPointBackgroundColor() {
        return pointBackgroundColor;
    }

    public String getPointBackgroundGap() {
        return pointBackgroundGap;
    }

    public String getPointBackgroundRadius() {
        return pointBackgroundRadius;
    }

    public String getPointBoxDisance() {
        return pointBoxDisance;
    }

    public String getPointFillFont() {
        return pointFillFont;
    }

    public String getPointFillFontS() {
        return pointFillFontS;
    }

    public String getPointFillFontSize() {
        return pointFillFontSize;
    }

    public String getPointFillFontStyle() {
        return pointFillFontStyle;
    }

    public String getPointFillFontWeight() {
        return pointFillFontWeight;
    }

    public String getPointFillStyle() {
        return pointFillStyle;
    }

    public String getPointHashBackground() {
        return pointHashBackground;
    }

    public String getPointLineWidth() {
        return pointLineWidth;
    }

    public String getPointStrokeAlpha() {
        return pointStrokeAlpha;
    }

    public String getPointStrokeStyle() {
        return pointStrokeStyle;
    }

    public String getTexture() {
        return texture;
    }
}
