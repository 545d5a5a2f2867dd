/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * where and for which levels a service's tiles are stored, and whether they are complete.
 */
package com.northpool.service.config.vector_service.storage;

public class StorageInfoBean {

    private String dataSourceId;
    private Integer startLevel;
    private Integer endLevel;
    private boolean completed;

    public StorageInfoBean() {
    }

    public StorageInfoBean(String dataSourceId, Integer startLevel, Integer endLevel, boolean completed) {
        this.dataSourceId = dataSourceId;
        this.startLevel = startLevel;
        this.endLevel = endLevel;
        this.completed = completed;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public Integer getStartLevel() {
        return startLevel;
    }

    public void setStartLevel(Integer startLevel) {
        this.startLevel = startLevel;
    }

    public Integer getEndLevel() {
        return endLevel;
    }

    public void setEndLevel(Integer endLevel) {
        this.endLevel = endLevel;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
