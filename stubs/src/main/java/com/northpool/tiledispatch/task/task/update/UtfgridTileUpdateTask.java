/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * redraws the UTFGrid tiles of a vector service within the changed regions.
 */
package com.northpool.tiledispatch.task.task.update;

import com.northpool.service.config.vector_service.IVectorService;
import com.northpool.tiledispatch.task.task.AbstractTileDispatchTask;

import java.util.List;

public class UtfgridTileUpdateTask extends AbstractTileDispatchTask {

    public UtfgridTileUpdateTask(String id, IVectorService service, List<String> regions, Long time) {
        super(id, service);
    }
}
