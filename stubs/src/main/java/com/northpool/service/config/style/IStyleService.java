/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a map style registered in the engine.
 */
package com.northpool.service.config.style;

public interface IStyleService {

    StyleBean getBean();

    String getName();

    String getOwnServer();

    String toJson();
}
