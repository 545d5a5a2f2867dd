/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * reads WKT into a JTS geometry; no WKT (e.g. the extent of an empty table) gives null.
 */
package com.northpool.gis.vector_cut.screenloction.utils;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;

public class GeometryUtils {

    public static Geometry getGeometryFromWkt(String wkt) {
        if (wkt == null) {
            return null;
        }
        try {
            return new WKTReader().read(wkt);
        } catch (ParseException e) {
            throw new IllegalArgumentException("wkt格式错误: " + e.getMessage(), e);
        }
    }
}
