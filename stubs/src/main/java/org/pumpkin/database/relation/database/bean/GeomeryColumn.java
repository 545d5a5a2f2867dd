/*
 * Replacement for the spatial table library (org.pumpkin.database.*), which cannot be had here:
 * a geometry column of a spatial table.
 */
package org.pumpkin.database.relation.database.bean;

public class GeomeryColumn {

    private String name;
    private String type;
    private Integer srid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getSrid() {
        return srid;
    }

    public void setSrid(Integer srid) {
        this.srid = srid;
    }
}
