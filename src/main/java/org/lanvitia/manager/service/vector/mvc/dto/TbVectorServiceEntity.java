/*
 * Full JPA mapping of one map service row: engine name, grid and spatial reference, default style,
 * label flag, data service ids, the source application, the current task, and JSON columns for
 * info, layer tree, render settings and per-data-service update times. The JSON columns are held
 * as plain strings through a custom Hibernate type, so callers parse and serialize them. The
 * annotations sit on getters, so Hibernate reads and writes through these accessors.
 * TbVectorServiceDao's bulk updates change renderInfo, taskId, defaultstyle and haslabel without
 * going through this object.
 */
package org.lanvitia.manager.service.vector.mvc.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

/**
 * 地图服务；name 为引擎中的服务id
 */
@Entity
@Table(name = "tb_vector_service", schema = "public")
public class TbVectorServiceEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String gridId;
    private String gridunit;
    private String version;
    private String description;
    private String defaultstyle;
    private String info;
    private Integer status;
    private Boolean haslabel;
    private Date createtime;
    private String alias;
    private Integer srid;
    private String[] dataServiceIds;
    private String layerTree;
    private String buildingXml;
    private String userid;
    private String renderInfo;
    private String taskId;
    private String lastTime;
    private Boolean hasUpdate;
    private String sourceApp;

    @Id
    @Column(name = "f_id")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The repository's findByIds matches either id or name, so a name equal to another row's id
     * makes that lookup return both rows.
     */
    @Column(name = "f_name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Column(name = "f_grid_id")
    public String getGridId() {
        return gridId;
    }

    public void setGridId(String gridId) {
        this.gridId = gridId;
    }

    /**
     * "meter" 或 "degrees"
     */
    @Column(name = "f_gridunit")
    public String getGridunit() {
        return gridunit;
    }

    public void setGridunit(String gridunit) {
        this.gridunit = gridunit;
    }

    @Column(name = "f_version")
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Column(name = "f_description")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Column(name = "f_defaultstyle")
    public String getDefaultstyle() {
        // Holds a style id; updateDefaultStyle and updateDefaultStyleByName in the repository set
        // it in bulk.
        return defaultstyle;
    }

    public void setDefaultstyle(String defaultstyle) {
        this.defaultstyle = defaultstyle;
    }

    /**
     * Kept as a String in a jsonb column through the custom type, so reads give JSON text that the
     * caller must parse.
     */
    @Type(type = "org.lanvitia.manager.base.orm.dialect.usertype.JsonDataUserType")
    @Column(name = "f_info", columnDefinition = "jsonb")
    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @Column(name = "f_status")
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    @Column(name = "f_haslabel")
    public Boolean getHaslabel() {
        return haslabel;
    }

    public void setHaslabel(Boolean haslabel) {
        this.haslabel = haslabel;
    }

    /**
     * updatable = false keeps the value from the first insert: an update or merge carrying a
     * different or null createtime leaves the column unchanged.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "f_createtime", updatable = false)
    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    @Column(name = "f_alias")
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Column(name = "f_srid")
    public Integer getSrid() {
        return srid;
    }

    public void setSrid(Integer srid) {
        this.srid = srid;
    }

    /**
     * The repository's native queries test this array column. A row holding {a,b} matches
     * findNamesByDataServiceIds("b,c"), because string_to_array gives {b,c} and && finds the
     * shared b. It also matches findIdsByDataServiceId("a") through = any.
     */
    @Type(type = "org.lanvitia.manager.base.orm.dialect.usertype.ArrayUserType")
    @Column(name = "f_data_service_ids", columnDefinition = "varchar(255)[]")
    public String[] getDataServiceIds() {
        return dataServiceIds;
    }

    public void setDataServiceIds(String[] dataServiceIds) {
        this.dataServiceIds = dataServiceIds;
    }

    /**
     * 图层树，json
     */
    @Type(type = "org.lanvitia.manager.base.orm.dialect.usertype.JsonDataUserType")
    @Column(name = "f_layer_tree", columnDefinition = "jsonb")
    public String getLayerTree() {
        return layerTree;
    }

    public void setLayerTree(String layerTree) {
        this.layerTree = layerTree;
    }

    /**
     * 通过预热方案注册时的服务xml
     */
    @Column(name = "f_building_xml")
    public String getBuildingXml() {
        return buildingXml;
    }

    public void setBuildingXml(String buildingXml) {
        this.buildingXml = buildingXml;
    }

    @Column(name = "f_userid")
    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * 渲染（缓存）配置，CacheConfig 的 json
     */
    @Type(type = "org.lanvitia.manager.base.orm.dialect.usertype.JsonDataUserType")
    @Column(name = "f_render_info", columnDefinition = "jsonb")
    public String getRenderInfo() {
        return renderInfo;
    }

    public void setRenderInfo(String renderInfo) {
        this.renderInfo = renderInfo;
    }

    @Column(name = "f_task_id")
    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * 各数据服务最后更新时间，json：{数据服务id: 时间}
     */
    @Type(type = "org.lanvitia.manager.base.orm.dialect.usertype.JsonDataUserType")
    @Column(name = "f_update_data_service_time", columnDefinition = "jsonb")
    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    @Column(name = "f_has_update")
    public Boolean getHasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(Boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    @Column(name = "f_source_app")
    public String getSourceApp() {
        return sourceApp;
    }

    public void setSourceApp(String sourceApp) {
        this.sourceApp = sourceApp;
    }
}
