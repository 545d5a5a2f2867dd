/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * the engine's resource constants.
 */
package com.northpool.resources;

public class Constants {

    public enum DATA_SOURCE_TYPE {
        oracle, postgreSQL, mysql, mongodb, fgdb, shape, kingbase, highgo, spark
    }
}
