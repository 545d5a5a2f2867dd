/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a shapefile data source (see OgrDataSource).
 */
package com.northpool.resources.datasource.ogr;

import com.northpool.resources.Constants;

public class ShapeDataSource extends OgrDataSource {

    public ShapeDataSource(String id, String url) {
        super(id, Constants.DATA_SOURCE_TYPE.shape);
    }
}
