/*
 * Replacement for the spatial table library (org.pumpkin.database.*), which cannot be had here:
 * geometry type, column and SRID of a spatial table.
 */
package org.pumpkin.database.relation.database.bean;

public class GeometryInfo {

    private String type;
    private String geometryFieldName;
    private Integer srid;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGeometryFieldName() {
        return geometryFieldName;
    }

    public void setGeometryFieldName(String geometryFieldName) {
        this.geometryFieldName = geometryFieldName;
    }

    public Integer getSrid() {
        return srid;
    }

    public void setSrid(Integer srid) {
        this.srid = srid;
    }
}
