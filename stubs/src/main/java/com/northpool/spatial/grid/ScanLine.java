/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * scan lines over a region, used to find the tiles it covers; create() refuses a
 * geometry that is empty or not valid.
 */
package com.northpool.spatial.grid;

import org.locationtech.jts.geom.Geometry;

public class ScanLine {

    private ScanLine() {
    }

    public static ScanLine create(Geometry geometry) {
        if (geometry == null || geometry.isEmpty() || !geometry.isValid()) {
            throw new IllegalArgumentException("无效的范围: " + geometry);
        }
        return new ScanLine();
    }
}
