/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a Spark data source. No Spark is here: it can be registered, but reading tables fails.
 */
package com.northpool.resources.datasource.spark;

import com.northpool.resources.Constants;
import com.northpool.resources.datasource.IDataSource;
import com.northpool.resources.datatable.ITable;

public class SparkDataSource implements IDataSource {

    private final String id;

    public SparkDataSource(String url, String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Constants.DATA_SOURCE_TYPE getDataSourceType() {
        return Constants.DATA_SOURCE_TYPE.spark;
    }

    @Override
    public ITable getTable(String name) {
        throw new UnsupportedOperationException("Spark 数据源不可用");
    }
}
