/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a line label of the style editor's JSON, with the keys the style export reads.
 * Filled by fastjson through its public fields.
 */
package com.northpool.service.config.style.style.style;

public class LineLabel {

    public String angle;
    public String angleColor;
    public String angleSwitch;
    public String arrowDirectionField;
    public String arrowDirectionValue;
    public String arrowDistance;
    public String arrowFillStyle;
    public String arrowLineWidth;
    public String arrowSize;
    public String avoidField;
    public String avoidWeight;
    public String backgroundAlpha;
    public String backgroundColor;
    public String codeAvoidField;
    public String codeAvoidWeight;
    public String codeBackgroundAlpha;
    public String codeBackgroundColor;
    public String codeLineBackgroundGap;
    public String codeLineBackgroundRadius;
    public String codeLineFillFont;
    public String codeLineFillFontS;
    public String codeLineFillFontSize;
    public String codeLineFillFontStyle;
    public String codeLineFillFontWeight;
    public String codeLineFillStyle;
    public String codeLineHashBackground;
    public String codeLineLineWidth;
    public String codeLineStrokeAlpha;
    public String codeLineStrokeStyle;
    public String extendedNum;
    public String gap;
    public String important;
    public String labelfield;
    public String lineBackgroundGap;
    public String lineBackgroundRadius;
    public String lineCodeBoxDisance;
    public String lineCodeDistance;
    public String lineFillFontS;
    public String lineFillFontSize;
    public String lineFillFontStyle;
    public String lineFillFontWeight;
    public String lineFillStyle;
    public String lineHashBackground;
    public String lineLineWidth;
    public String lineOffset;
    public String lineStrokeAlpha;
    public String lineStrokeStyle;
    public String lineTextBoxDisance;
    public String lineTextDistance;
    public String lineTextRotate;
    public String roadCodeLabel;
    public String showArrow;
    public String transverse;

    public String getAngle() {
        return angle;
    }

    public String getAngleColor() {
        return angleColor;
    }

    public String getAngleSwitch() {
        return angleSwitch;
    }

    public String getArrowDirectionField() {
        return arrowDirectionField;
    }

    public String getArrowDirectionValue() {
        return arrowDirectionValue;
    }

    public String getArrowDistance() {
        return arrowDistance;
    }

    public String getArrowFillStyle() {
        return arrowFillStyle;
    }

    public String getArrowLineWidth() {
        return arrowLineWidth;
    }

    public String getArrowSize() {
        return arrowSize;
    }

    public String getAvoidField() {
        return avoidField;
    }

    public String getAvoidWeight() {
        return avoidWeight;
    }

    public String getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getCodeAvoidField() {
        return codeAvoidField;
    }

    public String getCodeAvoidWeight() {
        return codeAvoidWeight;
    }

    public String getCodeBackgroundAlpha() {
        return codeBackgroundAlpha;
    }

    public String getCodeBackgroundColor() {
        return codeBackgroundColor;
    }

    public String getCodeLineBackgroundGap() {
        return codeLineBackgroundGap;
    }

    public String getCodeLineBackgroundRadius() {
        return codeLineBackgroundRadius;
    }

    public String getCodeLineFillFont() {
        return codeLineFillFont;
    }

    public String getCodeLineFillFontS() {
        return codeLineFillFontS;
    }

    public String getCodeLineFillFontSize() {
        return codeLineFillFontSize;
    }

    public String getCodeLineFillFontStyle() {
        return codeLineFillFontStyle;
    }

    public String getCodeLineFillFontWeight() {
        return codeLineFillFontWeight;
    }

    public String getCodeLineFillStyle() {
        return codeLineFillStyle;
    }

    public String getCodeLineHashBackground() {
        return codeLineHashBackground;
    }

    public String getCodeLineLineWidth() {
        return codeLineLineWidth;
    }

    public String getCodeLineStrokeAlpha() {
        return codeLineStrokeAlpha;
    }

    public String getCodeLineStrokeStyle() {
        return codeLineStrokeStyle;
    }

    public String getExtendedNum() {
        return extendedNum;
    }

    public String getGap() {
        return gap;
    }

    public String getImportant() {
        return important;
    }

    public String getLabelfield() {
        return labelfield;
    }

    public String getLineBackgroundGap() {
        return lineBackgroundGap;
    }

    public String getLineBackgroundRadius() {
        return lineBackgroundRadius;
    }

    public String getLineCodeBoxDisance() {
        return lineCodeBoxDisance;
    }

    public String getLineCodeDistance() {
        return lineCodeDistance;
    }

    public String getLineFillFontS() {
        return lineFillFontS;
    }

    public String getLineFillFontSize() {
        return lineFillFontSize;
    }

    public String getLineFillFontStyle() {
        return lineFillFontStyle;
    }

    public String getLineFillFontWeight() {
        return lineFillFontWeight;
    }

    public String getLineFillStyle() {
        return lineFillStyle;
    }

    public String getLineHashBackground() {
        return lineHashBackground;
    }

    public String getLineLineWidth() {
        return lineLineWidth;
    }

    public String getLineOffset() {
        return lineOffset;
    }

    public String getLineStrokeAlpha() {
        return lineStrokeAlpha;
    }

    public String getLineStrokeStyle() {
        return lineStrokeStyle;
    }

    public String getLineTextBoxDisance() {
        return lineTextBoxDisance;
    }

    public String getLineTextDistance() {
        return lineTextDistance;
    }

    public String getLineTextRotate() {
        return lineTextRotate;
    }

    public String getRoadCodeLabel() {
        return roadCodeLabel;
    }

    public String getShowArrow() {
        return showArrow;
    }

    public String getTransverse() {
        return transverse;
    }
}
