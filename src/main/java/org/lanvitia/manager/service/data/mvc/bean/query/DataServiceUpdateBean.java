/*
 * Carries the editable values of one data service, addressed by id; fields arrives as one
 * comma-separated string while TbDataServiceEntity keeps a string array, and editConfig flags
 * whether config is meant to change.
 */
package org.lanvitia.manager.service.data.mvc.bean.query;

/**
 * 数据服务编辑参数
 */
public class DataServiceUpdateBean {

    private String id;
    private String name;
    private String groupId;
    /**
     * 逗号分隔的字段名
     */
    private String fields;
    /**
     * Name of the geometry column, matching geometryField on TbDataServiceEntity.
     */
    private String geomField;
    /**
     * 高级配置，json
     */
    private String config;
    /**
     * 是否修改高级配置
     */
    private Boolean editConfig = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    public String getGeomField() {
        return geomField;
    }

    public void setGeomField(String geomField) {
        this.geomField = geomField;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public Boolean getEditConfig() {
        return editConfig;
    }

    /**
     * An unset flag stays false, but a request that sends null replaces that default with null.
     */
    public void setEditConfig(Boolean editConfig) {
        this.editConfig = editConfig;
    }
}
