/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a data source as registered in the engine: its id, name and the data source itself.
 */
package com.northpool.service.config.data_source;

import com.alibaba.fastjson.JSON;
import com.northpool.resources.Constants;
import com.northpool.resources.datasource.IDataSource;
import com.northpool.service.client.Client;

public interface IDataSourceInService {

    static IDataSourceInService create(Client client, String id, String name, IDataSource dataSource) {
        return new Shell(id, name, dataSource);
    }

    String getId();

    IDataSource getBean();

    Constants.DATA_SOURCE_TYPE getDataSourceType();

    /**
     * Drops open connections; the stand-in opens one per read, so there is nothing to drop.
     */
    void resetConnection();

    String toJson();

    class Shell implements IDataSourceInService {

        private final String id;
        private final String name;
        private final IDataSource bean;

        Shell(String id, String name, IDataSource bean) {
            this.id = id;
            this.name = name;
            this.bean = bean;
        }

        @Override
        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public IDataSource getBean() {
            return bean;
        }

        @Override
        public Constants.DATA_SOURCE_TYPE getDataSourceType() {
            return bean.getDataSourceType();
        }

        @Override
        public void resetConnection() {
        }

        @Override
        public String toJson() {
            return JSON.toJSONString(this);
        }
    }
}
