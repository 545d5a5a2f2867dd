/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * spatial constants.
 */
package com.northpool.spatial;

public class Constants {

    public enum GEO_TYPE {
        POINT, MULTIPOINT, LINESTRING, MULTILINESTRING, POLYGON, MULTIPOLYGON, GEOMETRY;

        /**
         * The type of that name (any case), GEOMETRY when it is unknown.
         */
        public static GEO_TYPE of(String name) {
            for (GEO_TYPE type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return GEOMETRY;
        }
    }
}
