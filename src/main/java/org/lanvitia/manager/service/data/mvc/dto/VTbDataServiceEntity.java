/*
 * Maps the public.v_tb_data_service view: the columns of a data service row plus the status and
 * JSON config of its cache task. Mapping annotations sit on the getters, so the three extra
 * properties datasource, cutDatasource and grid are marked Transient and hold values set in Java,
 * not columns. Unlike TbDataServiceEntity it is not Serializable, and the source column is exposed
 * as sourceApp.
 */
package org.lanvitia.manager.service.data.mvc.dto;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.sql.Timestamp;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;
import org.lanvitia.manager.service.data.mvc.bean.grid.MsGridBean;

/**
 * 数据服务视图 v_tb_data_service：数据服务及其预热任务的状态与配置
 */
@Entity
@Table(name = "v_tb_data_service", schema = "public")
public class VTbDataServiceEntity {

    /**
     * The view's f_id column; repository lookups by id only see rows the view returns.
     */
    private String id;
    private String name;
    private String dataSourceId;
    private String tableName;
    private String geometryField;
    private String geometryType;
    private Integer srid;
    private String[] fields;
    private String info;
    private String groupId;
    /**
     * The distinct values of this column across chosen services are what
     * VTbDataServiceDao.findGridIds returns.
     */
    private String gridId;
    private Integer gridUnit;
    private Integer status;
    private Date createTime;
    private String userid;
    private String sourceApp;
    private String taskId;
    private Boolean hasUpdate;
    private Timestamp lastTime;
    /**
     * 预热任务状态与配置
     */
    private Integer taskStatus;
    /**
     * JSON text of the cache configuration; VTbDataServiceDao.findNameByDatasource reads its
     * cacheDatasourceId key in SQL with the ->> operator, so renaming that key in stored JSON
     * changes what that lookup finds.
     */
    private String cutConfig;
    /**
     * 详情中由 service 填充，不映射列
     */
    private JSONObject datasource;
    /**
     * Filled in Java alongside datasource and never read from or written to the view.
     */
    private JSONObject cutDatasource;
    /**
     * Pyramid origin and resolutions in MsGridBean form, held only in memory because its getter is
     * Transient.
     */
    private MsGridBean grid;

    @Id
    @Column(name = "f_id")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Column(name = "f_name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Column(name = "f_data_source_id")
    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    @Column(name = "f_table_name")
    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    @Column(name = "f_geometry_field")
    public String getGeometryField() {
        return geometryField;
    }

    public void setGeometryField(String geometryField) {
        this.geometryField = geometryField;
    }

    @Column(name = "f_geometry_type")
    public String getGeometryType() {
        return geometryType;
    }

    public void setGeometryType(String geometryType) {
        this.geometryType = geometryType;
    }

    @Column(name = "f_srid")
    public Integer getSrid() {
        return srid;
    }

    public void setSrid(Integer srid) {
        this.srid = srid;
    }

    @Type(type = "org.lanvitia.manager.base.orm.dialect.usertype.ArrayUserType")
    @Column(name = "f_fields", columnDefinition = "varchar(255)[]")
    public String[] getFields() {
        return fields;
    }

    public void setFields(String[] fields) {
        this.fields = fields;
    }

    @Type(type = "org.lanvitia.manager.base.orm.dialect.usertype.JsonDataUserType")
    @Column(name = "f_info", columnDefinition = "jsonb")
    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @Column(name = "f_group_id")
    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Column(name = "f_grid_id")
    public String getGridId() {
        return gridId;
    }

    public void setGridId(String gridId) {
        this.gridId = gridId;
    }

    @Column(name = "f_grid_unit")
    public Integer getGridUnit() {
        return gridUnit;
    }

    public void setGridUnit(Integer gridUnit) {
        this.gridUnit = gridUnit;
    }

    @Column(name = "f_status")
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "f_create_time")
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    @Column(name = "f_userid")
    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * Same f_source_app column that TbDataServiceEntity names source.
     */
    @Column(name = "f_source_app")
    public String getSourceApp() {
        return sourceApp;
    }

    public void setSourceApp(String sourceApp) {
        this.sourceApp = sourceApp;
    }

    @Column(name = "f_task_id")
    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    @Column(name = "f_has_update")
    public Boolean getHasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(Boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "f_last_time")
    public Timestamp getLastTime() {
        return lastTime;
    }

    public void setLastTime(Timestamp lastTime) {
        this.lastTime = lastTime;
    }

    @Column(name = "f_task_status")
    public Integer getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(Integer taskStatus) {
        this.taskStatus = taskStatus;
    }

    /**
     * Read through JsonDataUserType into a String, so the JSON stays unparsed text on the entity.
     */
    @Type(type = "org.lanvitia.manager.base.orm.dialect.usertype.JsonDataUserType")
    @Column(name = "f_cut_config", columnDefinition = "jsonb")
    public String getCutConfig() {
        return cutConfig;
    }

    public void setCutConfig(String cutConfig) {
        this.cutConfig = cutConfig;
    }

    /**
     * Transient is needed because access is by property: without it Hibernate would try to map
     * datasource as a persistent property of the view.
     */
    @Transient
    public JSONObject getDatasource() {
        return datasource;
    }

    public void setDatasource(JSONObject datasource) {
        this.datasource = datasource;
    }

    @Transient
    public JSONObject getCutDatasource() {
        return cutDatasource;
    }

    public void setCutDatasource(JSONObject cutDatasource) {
        this.cutDatasource = cutDatasource;
    }

    @Transient
    public MsGridBean getGrid() {
        return grid;
    }

    public void setGrid(MsGridBean grid) {
        this.grid = grid;
    }
}
