/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a column of a JDBC table; geometry columns also carry SRID and geometry type.
 */
package com.northpool.resources.datasource.db;

import com.northpool.resources.datatable.ISpatialField;
import com.northpool.spatial.Constants.GEO_TYPE;

public class DbField implements ISpatialField {

    private final String fieldName;
    private final String type;
    private final boolean primaryKey;
    private final Integer srid;
    private final GEO_TYPE geoType;

    public DbField(String fieldName, String type, boolean primaryKey, Integer srid, GEO_TYPE geoType) {
        this.fieldName = fieldName;
        this.type = type;
        this.primaryKey = primaryKey;
        this.srid = srid;
        this.geoType = geoType;
    }

    @Override
    public String getFieldName() {
        return fieldName;
    }

    /**
     * Lowercase value type, e.g. "integer", "double", "string", "geometry".
     */
    public String getType() {
        return type;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    @Override
    public Integer getSRID() {
        return srid;
    }

    /**
     * Null for a column that is not a geometry column.
     */
    @Override
    public GEO_TYPE getGeoType() {
        return geoType;
    }
}
