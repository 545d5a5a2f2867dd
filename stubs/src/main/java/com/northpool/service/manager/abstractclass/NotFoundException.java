/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * an id the engine does not know.
 */
package com.northpool.service.manager.abstractclass;

public class NotFoundException extends Exception {

    public NotFoundException(String id) {
        super("引擎中不存在: " + id);
    }
}
