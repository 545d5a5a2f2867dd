/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a data set of a vector service.
 */
package com.northpool.service.config.vector_service.dataset;

import com.northpool.service.config.data_service.IDataService;
import com.northpool.service.config.data_source.IDataSourceInService;

public interface IDataSet {

    IDataService getDataService();

    IDataSourceInService getDataSource();
}
