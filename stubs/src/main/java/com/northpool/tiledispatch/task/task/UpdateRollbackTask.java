/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * puts back the tiles of the changed regions as they were before an update, for a data
 * service layer or for a vector service (or its UTFGrid).
 */
package com.northpool.tiledispatch.task.task;

import com.northpool.gis.vector_cut.screenloction.enums.LAYER_TYPE;
import com.northpool.service.config.data_service.IDataService;
import com.northpool.service.config.vector_service.IVectorService;
import com.northpool.spatial.grid.Grid;

import java.util.List;
import java.util.Map;

public class UpdateRollbackTask extends AbstractTileDispatchTask {

    public UpdateRollbackTask(String id, IDataService dataService, LAYER_TYPE type, Grid grid, Map<String, List<String>> regions,
            Long time, Long nextTime) {
        super(id, dataService);
    }

    public UpdateRollbackTask(String id, IVectorService service, boolean utfgrid, Grid grid, Map<String, List<String>> regions,
            Long time, Long nextTime) {
        super(id, service);
    }
}
