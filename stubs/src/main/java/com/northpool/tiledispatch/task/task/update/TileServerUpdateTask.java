/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * redraws the tiles of a vector service within the changed regions of each layer.
 */
package com.northpool.tiledispatch.task.task.update;

import com.northpool.service.config.vector_service.IVectorService;
import com.northpool.spatial.grid.Grid;
import com.northpool.tiledispatch.task.task.AbstractTileDispatchTask;

import java.util.List;
import java.util.Map;

public class TileServerUpdateTask extends AbstractTileDispatchTask {

    public TileServerUpdateTask(String id, IVectorService service, Grid grid, Map<String, List<String>> regions, Long time) {
        super(id, service);
    }

    /**
     * Whether to remove the tiles of the previous time; the stand-in keeps no tiles.
     */
    public void setRemoveOldTile(boolean removeOldTile) {
    }
}
