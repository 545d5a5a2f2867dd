/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * the engine's register of vector services.
 */
package com.northpool.service.manager.vector_service;

import com.northpool.resources.command.QueryFilter;
import com.northpool.service.config.vector_service.IVectorService;

import java.util.List;

public interface IVectorServiceManager {

    List<IVectorService> list(QueryFilter filter);

    void unRegister(String id) throws Exception;
}
