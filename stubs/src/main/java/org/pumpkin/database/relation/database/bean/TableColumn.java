/*
 * Replacement for the spatial table library (org.pumpkin.database.*), which cannot be had here:
 * a column of a table.
 */
package org.pumpkin.database.relation.database.bean;

public class TableColumn {

    private String name;
    private String type;
    private Integer index;
    private boolean isPrimary;
    private String comment;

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

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public boolean getIsPrimary() {
        return isPrimary;
    }

    public void setIsPrimary(boolean isPrimary) {
        this.isPrimary = isPrimary;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
