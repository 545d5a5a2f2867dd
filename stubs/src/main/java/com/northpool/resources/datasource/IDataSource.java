/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a data source the engine reads from.
 */
package com.northpool.resources.datasource;

public interface IDataSource {

    Object getId();
}
