/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a file data source read through GDAL/OGR. No GDAL is here: it can be loaded and
 * registered, but reading tables fails.
 */
package com.northpool.resources.datasource.ogr;

import com.northpool.resources.Constants;
import com.northpool.resources.datasource.IDataSource;
import com.northpool.resources.datatable.ITable;

abstract class OgrDataSource implements IDataSource {

    private final String id;
    private final Constants.DATA_SOURCE_TYPE type;

    OgrDataSource(String id, Constants.DATA_SOURCE_TYPE type) {
        this.id = id;
        this.type = type;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Constants.DATA_SOURCE_TYPE getDataSourceType() {
        return type;
    }

    @Override
    public ITable getTable(String name) {
        throw new UnsupportedOperationException("缺少 GDAL，无法读取 " + type + " 数据源");
    }
}
