/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a MongoDB data source (the tile cache), given as a mongodb:// address or as its parts;
 * it holds no tables.
 */
package com.northpool.resources.datasource;

import com.northpool.resources.Constants;
import com.northpool.resources.datatable.ITable;

public class MongodbDataSource implements IDataSource {

    private String id;
    private String url;

    public MongodbDataSource(String url) {
        this.url = url;
    }

    public MongodbDataSource(String id, String host, Integer port, String user, String password, String database) {
        this.id = id;
        this.url = "mongodb://" + (user == null || user.isEmpty() ? "" : user + ":" + password + "@")
                + host + ":" + port + "/" + database;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public Constants.DATA_SOURCE_TYPE getDataSourceType() {
        return Constants.DATA_SOURCE_TYPE.mongodb;
    }

    @Override
    public ITable getTable(String name) {
        return null;
    }
}
