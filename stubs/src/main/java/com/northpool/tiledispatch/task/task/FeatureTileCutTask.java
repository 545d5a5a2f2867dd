/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * cuts the feature tiles of a layer used for area statistics.
 */
package com.northpool.tiledispatch.task.task;

import com.northpool.resources.datasource.MongodbDataSource;
import com.northpool.service.config.vector_service.layer.ILayer;
import com.northpool.spatial.grid.Grid;

public class FeatureTileCutTask extends AbstractTileDispatchTask {

    public FeatureTileCutTask(String id, ILayer layer, Grid grid, MongodbDataSource dataSource, int level, String[] unionFields,
            String areaField) {
        super(id, layer, dataSource);
    }
}
