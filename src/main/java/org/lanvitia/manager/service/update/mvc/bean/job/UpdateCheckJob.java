/*
 * Pairs a data source id with one schema name to identify a single update-check job; both are set
 * at construction and can be replaced through setters.
 */
package org.lanvitia.manager.service.update.mvc.bean.job;

/**
 * 更新巡查任务：一个数据源下的一个模式
 */
public class UpdateCheckJob {

    private String dataSourceId;
    private String schema;

    public UpdateCheckJob(String dataSourceId, String schema) {
        this.dataSourceId = dataSourceId;
        this.schema = schema;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }
}
