/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * tile grid constants.
 */
package com.northpool.spatial.grid;

public class Constants {

    public enum GRID_UNIT {
        degree, meter
    }
}
