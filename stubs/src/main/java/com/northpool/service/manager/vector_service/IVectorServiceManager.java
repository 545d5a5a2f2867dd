/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * the engine's register of vector services, by service id (its name).
 */
package com.northpool.service.manager.vector_service;

import com.northpool.resources.command.QueryFilter;
import com.northpool.service.config.vector_service.IVectorService;
import com.northpool.service.manager.abstractclass.NotFoundException;

import java.util.List;

public interface IVectorServiceManager {

    IVectorService get(String id);

    List<IVectorService> list(QueryFilter filter);

    /**
     * The service as JSON, or null when it is unknown.
     */
    String getJSON(String id);

    void register(IVectorService vectorService);

    void update(IVectorService vectorService) throws NotFoundException;

    void rename(String oldId, String newId) throws NotFoundException;

    void unRegister(String id) throws NotFoundException;
}
