/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * the engine's register of data services.
 */
package com.northpool.service.manager.data_service;

import com.northpool.resources.command.QueryFilter;
import com.northpool.service.config.data_service.IDataService;
import com.northpool.service.manager.abstractclass.NotFoundException;

import java.util.List;

public interface IDataServiceManager {

    IDataService get(String id);

    List<IDataService> list(QueryFilter filter);

    void register(IDataService dataService);

    void update(IDataService dataService) throws NotFoundException;

    /**
     * Gives the registered data service the new name and stores dataService as it.
     */
    void rename(IDataService dataService, String newName) throws NotFoundException;

    void unRegister(String id) throws NotFoundException;
}
