/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a geometry column of a data source table.
 */
package com.northpool.resources.datatable;

import com.northpool.spatial.Constants.GEO_TYPE;

public interface ISpatialField extends IField {

    Integer getSRID();

    GEO_TYPE getGeoType();
}
