/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a vector tile service registered in the engine.
 */
package com.northpool.service.config.vector_service;

public interface IVectorService {

    String getId();
}
