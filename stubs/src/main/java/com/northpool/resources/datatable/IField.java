/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a column of a data source table.
 */
package com.northpool.resources.datatable;

public interface IField {

    String getFieldName();
}
