/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a table of a data source, with its columns by name.
 */
package com.northpool.resources.datatable;

import java.util.Map;

public interface ITable {

    /**
     * Reads the table's columns again.
     */
    void reload();

    Map<String, IField> getFieldsInTableMap();
}
