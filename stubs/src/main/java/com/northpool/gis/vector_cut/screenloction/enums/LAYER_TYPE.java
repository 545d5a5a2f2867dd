/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * what a tile task draws of a layer: its features or its labels.
 */
package com.northpool.gis.vector_cut.screenloction.enums;

public enum LAYER_TYPE {
    layer, label
}
