/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a data set of a vector service: the data service it reads and its SRID.
 */
package com.northpool.service.config.vector_service.dataset;

public class DataSetBean {

    private String id;
    private String dataServiceId;
    private String srid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDataServiceId() {
        return dataServiceId;
    }

    public void setDataServiceId(String dataServiceId) {
        this.dataServiceId = dataServiceId;
    }

    public String getSrid() {
        return srid;
    }

    public void setSrid(String srid) {
        this.srid = srid;
    }
}
