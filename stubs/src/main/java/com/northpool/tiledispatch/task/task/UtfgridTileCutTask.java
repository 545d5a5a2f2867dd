/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * cuts the UTFGrid (feature picking) tiles of a vector service.
 */
package com.northpool.tiledispatch.task.task;

import com.northpool.resources.datasource.MongodbDataSource;
import com.northpool.service.config.vector_service.IVectorService;

public class UtfgridTileCutTask extends AbstractTileDispatchTask {

    public UtfgridTileCutTask(String id, IVectorService service, MongodbDataSource dataSource, int beginLevel, int endLevel) {
        super(id, service, dataSource);
    }

    /**
     * Read the tiles of this data service's storage; nothing is read by the stand-in.
     */
    public void setUseDataStorageId(String dataServiceId) {
    }

    /**
     * Read the tiles of the service's own storage; nothing is read by the stand-in.
     */
    public void setUseServiceStorage(boolean useServiceStorage) {
    }
}
