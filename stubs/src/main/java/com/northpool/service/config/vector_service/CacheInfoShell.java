/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a render cache over its settings; the stand-in renders nothing, so nothing is cached
 * and drop has nothing to remove.
 */
package com.northpool.service.config.vector_service;

import com.northpool.service.client.Client;

public class CacheInfoShell implements ICacheable {

    private final CacheInfoBean bean;

    public CacheInfoShell(Client client, CacheInfoBean bean) {
        this.bean = bean;
    }

    @Override
    public CacheInfoBean getBean() {
        return bean;
    }

    @Override
    public void drop(String serviceName, String styleId) {
    }
}
