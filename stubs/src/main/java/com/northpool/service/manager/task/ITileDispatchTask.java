/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * one task of a tile dispatch task group.
 */
package com.northpool.service.manager.task;

public interface ITileDispatchTask {

    String getId();

    void run() throws Exception;
}
