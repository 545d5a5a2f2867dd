/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * cuts the tiles of a whole vector service into the cache data source and records the
 * stored levels on the service.
 */
package com.northpool.tiledispatch.task.task;

import com.northpool.resources.datasource.MongodbDataSource;
import com.northpool.service.config.vector_service.IVectorService;
import com.northpool.service.config.vector_service.storage.StorageInfoBean;
import com.northpool.service.config.vector_service.storage.StorageInfoShell;
import com.northpool.spatial.grid.Grid;

public class TileServerCutTask extends AbstractTileDispatchTask {

    private final IVectorService service;
    private final MongodbDataSource dataSource;
    private final int beginLevel;
    private final int endLevel;

    public TileServerCutTask(String id, IVectorService service, Grid grid, MongodbDataSource dataSource, int beginLevel, int endLevel) {
        super(id, service, dataSource);
        this.service = service;
        this.dataSource = dataSource;
        this.beginLevel = beginLevel;
        this.endLevel = endLevel;
    }

    @Override
    protected void complete() {
        service.addStorageInfo(new StorageInfoShell(service.getClient(), new StorageInfoBean(dataSource.getId(), beginLevel, endLevel, true)));
    }
}
