/*
 * Replacement for the spatial table library (org.pumpkin.database.*), which cannot be had here:
 * a bounding box.
 */
package org.pumpkin.database.relation.database.bean;

public class GeometryExtent {

    private double xmin;
    private double ymin;
    private double xmax;
    private double ymax;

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
}
