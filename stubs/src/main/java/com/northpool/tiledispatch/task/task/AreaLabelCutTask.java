/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * cuts the area (polygon) labels of a layer.
 */
package com.northpool.tiledispatch.task.task;

import com.northpool.gis.vector_cut.screenloction.enums.LAYER_TYPE;
import com.northpool.resources.datasource.MongodbDataSource;
import com.northpool.service.config.vector_service.layer.ILayer;
import com.northpool.spatial.grid.Grid;

public class AreaLabelCutTask extends TileLayerCutTask {

    public AreaLabelCutTask(String id, ILayer layer, Grid grid, MongodbDataSource dataSource, int beginLevel, int endLevel) {
        super(id, layer, grid, dataSource, beginLevel, endLevel, LAYER_TYPE.label);
    }
}
