/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * the engine's register of data sources.
 */
package com.northpool.service.manager.data_sources;

import com.northpool.service.config.data_source.IDataSourceInService;
import com.northpool.service.manager.abstractclass.NotFoundException;

public interface IDataSourcesManager {

    IDataSourceInService get(String id);

    void register(IDataSourceInService dataSource);

    void update(IDataSourceInService dataSource) throws NotFoundException;

    void unRegister(String id) throws NotFoundException;
}
