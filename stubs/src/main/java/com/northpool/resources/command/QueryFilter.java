/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a filter for the managers' list calls.
 */
package com.northpool.resources.command;

public class QueryFilter {
}
