/*
 * Plain parameter holder for an external application that syncs a data service: it names the
 * service, its data source, the user and the source application, and can carry the extent and
 * advanced config as JSON strings. It has no logic of its own; editConfig tells whether config is
 * to be applied.
 */
package org.lanvitia.manager.service.sync.mvc.bean;

/**
 * 外部应用同步数据服务的参数
 */
public class DataServiceBean {

    private String dataServiceId;
    private String dataServiceName;
    private String dataSourceId;
    private String userId;
    /**
     * 来源应用名称
     */
    private String sourceName;
    /**
     * 范围信息 json
     */
    private String extent;
    /**
     * 是否修改数据服务高级配置
     */
    private Boolean editConfig = false;
    /**
     * 数据服务高级配置 json
     */
    private String config;

    public String getDataServiceId() {
        return dataServiceId;
    }

    public void setDataServiceId(String dataServiceId) {
        this.dataServiceId = dataServiceId;
    }

    public String getDataServiceName() {
        return dataServiceName;
    }

    public void setDataServiceName(String dataServiceName) {
        this.dataServiceName = dataServiceName;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getExtent() {
        return extent;
    }

    public void setExtent(String extent) {
        this.extent = extent;
    }

    /**
     * Defaults to false rather than null, but the setter accepts null, so a caller that binds an
     * absent or null value can still see null here.
     */
    public Boolean getEditConfig() {
        return editConfig;
    }

    public void setEditConfig(Boolean editConfig) {
        this.editConfig = editConfig;
    }

    /**
     * config is raw JSON text; nothing in this class parses or checks it.
     */
    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }
}
