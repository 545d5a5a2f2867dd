/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * redraws the tiles of a layer within the changed regions.
 */
package com.northpool.tiledispatch.task.task.update;

import com.northpool.gis.vector_cut.screenloction.enums.LAYER_TYPE;
import com.northpool.service.config.vector_service.layer.ILayer;
import com.northpool.spatial.grid.Grid;
import com.northpool.tiledispatch.task.task.AbstractTileDispatchTask;

import java.util.List;

public class TileLayerUpdateTask extends AbstractTileDispatchTask {

    public TileLayerUpdateTask(String id, ILayer layer, Grid grid, LAYER_TYPE type, List<String> regions, Long time) {
        super(id, layer);
    }
}
