/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a data source the engine reads from.
 */
package com.northpool.resources.datasource;

import com.northpool.resources.Constants;
import com.northpool.resources.datatable.ITable;

public interface IDataSource {

    String getId();

    Constants.DATA_SOURCE_TYPE getDataSourceType();

    /**
     * The table of that name, or null when the source has no such table.
     */
    ITable getTable(String name);
}
