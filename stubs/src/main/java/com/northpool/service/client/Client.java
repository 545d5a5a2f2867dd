/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here.
 * The engine commands the map servers and renders tiles; this client only keeps, in memory,
 * what the project registers with it.
 */
package com.northpool.service.client;

import com.northpool.resources.command.QueryFilter;
import com.northpool.service.config.vector_service.IVectorService;
import com.northpool.service.manager.vector_service.IVectorServiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Client {

    private final String mongoUri;
    private final String zkAddress;
    private final String backendUrl;

    private final Map<String, IVectorService> vectorServices = new ConcurrentHashMap<>();

    public Client(String mongoUri, String zkAddress, String backendUrl) {
        this.mongoUri = mongoUri;
        this.zkAddress = zkAddress;
        this.backendUrl = backendUrl;
    }

    public IVectorServiceManager getVectorServiceManager() {
        return new IVectorServiceManager() {
            @Override
            public List<IVectorService> list(QueryFilter filter) {
                return new ArrayList<>(vectorServices.values());
            }

            @Override
            public void unRegister(String id) {
                vectorServices.remove(id);
            }
        };
    }
}
