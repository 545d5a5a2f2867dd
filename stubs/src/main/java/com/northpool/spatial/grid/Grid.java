/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * the tile grid (pyramid) of a service, of which the stand-in keeps the unit.
 */
package com.northpool.spatial.grid;

public class Grid {

    private final Constants.GRID_UNIT unit;

    public Grid(Constants.GRID_UNIT unit) {
        this.unit = unit;
    }

    public Constants.GRID_UNIT getUnit() {
        return unit;
    }
}
