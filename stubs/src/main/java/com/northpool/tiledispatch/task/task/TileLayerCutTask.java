/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * cuts the tiles of one layer (features or labels) of a data service into the cache data
 * source; a feature cut records the stored levels on the layer's data service.
 */
package com.northpool.tiledispatch.task.task;

import com.northpool.gis.vector_cut.screenloction.enums.LAYER_TYPE;
import com.northpool.resources.datasource.MongodbDataSource;
import com.northpool.service.config.data_service.IDataService;
import com.northpool.service.config.vector_service.layer.ILayer;
import com.northpool.service.config.vector_service.layer.ILayerLevel;
import com.northpool.service.config.vector_service.storage.StorageInfoBean;
import com.northpool.service.config.vector_service.storage.StorageInfoShell;
import com.northpool.spatial.grid.Grid;

public class TileLayerCutTask extends AbstractTileDispatchTask {

    private final ILayer layer;
    private final MongodbDataSource dataSource;
    private final int beginLevel;
    private final int endLevel;
    private final LAYER_TYPE type;

    public TileLayerCutTask(String id, ILayer layer, Grid grid, MongodbDataSource dataSource, int beginLevel, int endLevel,
            LAYER_TYPE type) {
        super(id, layer, dataSource);
        this.layer = layer;
        this.dataSource = dataSource;
        this.beginLevel = beginLevel;
        this.endLevel = endLevel;
        this.type = type;
    }

    @Override
    protected void complete() {
        ILayerLevel level = layer.getLevelMap().get(layer.getBeginLevel());
        IDataService dataService = level == null || level.getDataSet() == null ? null : level.getDataSet().getDataService();
        if (type == LAYER_TYPE.layer && dataService != null) {
            dataService.addStorageInfo(new StorageInfoShell(null, new StorageInfoBean(dataSource.getId(), beginLevel, endLevel, true)));
        }
    }
}
