/*
 * Replacement of the called GeoTools members (GeoTools cannot be had here), which hands the
 * coordinate work to proj4j: a transform between two coordinate reference systems.
 */
package org.opengis.referencing.operation;

/**
 * Holds only this one method of the OpenGIS interface.
 */
public interface MathTransform {

    /** transforms numPts points given as x,y pairs; src and dst may be the same array */
    void transform(double[] srcPts, int srcOff, double[] dstPts, int dstOff, int numPts);
}
