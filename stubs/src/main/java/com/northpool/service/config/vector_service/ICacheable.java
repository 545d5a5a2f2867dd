/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * the render cache of a service.
 */
package com.northpool.service.config.vector_service;

public interface ICacheable {

    CacheInfoBean getBean();

    /**
     * Drops the cached images of the service (of one style when styleId is given).
     */
    void drop(String serviceName, String styleId);
}
