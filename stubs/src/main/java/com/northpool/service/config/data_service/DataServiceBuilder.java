/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * builds a data service from its JSON (as IDataService.toJson writes it).
 */
package com.northpool.service.config.data_service;

import com.alibaba.fastjson.JSON;
import com.northpool.service.client.Client;

public class DataServiceBuilder {

    private final Client client;

    public DataServiceBuilder(Client client) {
        this.client = client;
    }

    public IDataService fromJson(String json) {
        return IDataService.create(client, JSON.parseObject(json, DataServiceBean.class));
    }
}
