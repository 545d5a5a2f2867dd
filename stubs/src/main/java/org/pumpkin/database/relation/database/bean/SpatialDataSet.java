/*
 * Replacement for the spatial table library (org.pumpkin.database.*), which cannot be had here:
 * a spatial table (or MongoDB layer collection) with its columns.
 */
package org.pumpkin.database.relation.database.bean;

import java.util.List;

public class SpatialDataSet {

    private String name;
    private String comment;
    private List<TableColumn> columnList;
    private String beginLevel;
    private String endLevel;
    private List<GeomeryColumn> geomeryColumnList;
    private String sequenceName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public List<TableColumn> getColumnList() {
        return columnList;
    }

    public void setColumnList(List<TableColumn> columnList) {
        this.columnList = columnList;
    }

    public String getBeginLevel() {
        return beginLevel;
    }

    public void setBeginLevel(String beginLevel) {
        this.beginLevel = beginLevel;
    }

    public String getEndLevel() {
        return endLevel;
    }

    public void setEndLevel(String endLevel) {
        this.endLevel = endLevel;
    }

    public List<GeomeryColumn> getGeomeryColumnList() {
        return geomeryColumnList;
    }

    public void setGeomeryColumnList(List<GeomeryColumn> geomeryColumnList) {
        this.geomeryColumnList = geomeryColumnList;
    }

    public String getSequenceName() {
        return sequenceName;
    }

    public void setSequenceName(String sequenceName) {
        this.sequenceName = sequenceName;
    }
}
