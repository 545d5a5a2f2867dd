/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * the operations of a query filter condition.
 */
package com.northpool.resources.command;

public class Constants {

    public enum OPERATION {
        IN
    }
}
