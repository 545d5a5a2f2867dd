/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * one level of a layer.
 */
package com.northpool.service.config.vector_service.layer;

import com.northpool.service.config.vector_service.dataset.IDataSet;

public interface ILayerLevel {

    IDataSet getDataSet();

    void setFilterExpression(String filterExpression);
}
