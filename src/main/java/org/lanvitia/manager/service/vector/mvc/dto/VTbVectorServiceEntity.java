/*
 * JPA entity for rows of the v_tb_vector_service table, describing a vector service with its grid,
 * style, layer tree, render and cut settings, task state and linked data service ids. Several
 * columns go through custom Hibernate user types while the Java fields stay plain strings or a
 * string array, so JSON text is passed in and out without being parsed here. The name, creation
 * time and creator id are written on insert and left out of updates. Every other member is a plain
 * getter and setter pair with no checks.
 */
package org.lanvitia.manager.service.vector.mvc.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "v_tb_vector_service")
public class VTbVectorServiceEntity {
	/**
	 * The key is a string with no generator, so it has to be set before the entity is persisted.
	 */
	@Id
	@Column(name = "f_id")
	private String id;
	/**
	 * updatable=false keeps this column out of UPDATE statements, so calling setName on a loaded
	 * entity changes the object but not the stored row.
	 */
	@Column(name = "f_name", updatable=false)
	private String name;

	@Column(name = "f_grid_id")
	private String gridId;
	@Column(name = "f_grid_name")
	private String gridName;
	@Column(name = "f_gridunit")
	private String gridunit;

	@Column(name = "f_version")
	private String version;
	@Column(name = "f_description")
	private String description;
	@Column(name = "f_defaultstyle")
	private String defaultstyle;
	/**
	 * Held as raw JSON text; JsonDataUserType converts between this string and the column, and
	 * nothing in this class checks that the text is valid JSON.
	 */
	@Column(name = "f_info")
	@Type(type = "org.lanvitia.manager.base.orm.dialect.usertype.JsonDataUserType")
	private String info;

	/**
	 * Boxed types here and in the later fields let a column with no value map to null instead of 0
	 * or false.
	 */
	@Column(name = "f_status")
	private Integer status;

	@Column(name = "f_haslabel")
	private Boolean haslabel;

	/**
	 * When Jackson serializes the entity, this date is rendered in the yyyy-MM-dd HH:mm:ss pattern
	 * in the GMT+8 zone; the column itself is written only on insert.
	 */
	@JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
	@Column(name = "f_createtime", updatable=false)
	private Date createtime;

	@Column(name = "f_alias")
	private String alias;

	@Column(name = "f_srid")
	private Integer srid;

	/**
	 * Mapped to a varchar(255) array column through ArrayUserType; columnDefinition only matters
	 * when the schema is generated, and the ids are kept as a String array.
	 */
	@Column(name = "f_data_service_ids", columnDefinition = "varchar(255)[]")
	@Type(type = "org.lanvitia.manager.base.orm.dialect.usertype.ArrayUserType")
	private String[] dataServiceIds;

	/**
	 * f_layer_tree 图层树，json字符串
	 */
	@Column(name = "f_layer_tree")
	@Type(type = "org.lanvitia.manager.base.orm.dialect.usertype.JsonDataUserType")
	private String layerTree;

	/**
	 * f_building_xml 服务的XML配置
	 */

	@Column(name = "f_building_xml")
	private String buildingXml;

	/**
	 * f_userid 创建者ID
	 */
	@Column(name = "f_userid", updatable=false)
	private String userid;

	/**
	 * f_render_info 渲染信息，json字符串
	 */
	@Column(name = "f_render_info")
	@Type(type = "org.lanvitia.manager.base.orm.dialect.usertype.JsonDataUserType")
	private String renderInfo;

	@Column(name = "f_task_id")
	private String taskId;

	@Column(name = "f_task_status")
	private Integer taskStatus;

	/**
	 * 保存矢量切图配置
	 */
	@Type(type = "org.lanvitia.manager.base.orm.dialect.usertype.JsonDataUserType")
	@Column(name = "f_cut_config")
	private String cutConfig;
	
	/**
	 *  数据服务更新最后更新时间
	 */
	@Column(name = "f_update_data_service_time")
	@Type(type = "org.lanvitia.manager.base.orm.dialect.usertype.JsonDataUserType")
	private String lastTime;
	
	/**
	 * 是否有数据更新提示
	 */
	@Column(name = "f_has_update")
	private Boolean hasUpdate;
	
	@Column(name = "f_source_app")
	private String sourceApp;
	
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

	public String getGridunit() {
		return gridunit;
	}

	public void setGridunit(String gridunit) {
		this.gridunit = gridunit;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDefaultstyle() {
		return defaultstyle;
	}

	public void setDefaultstyle(String defaultstyle) {
		this.defaultstyle = defaultstyle;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Boolean getHaslabel() {
		return haslabel;
	}

	public void setHaslabel(Boolean haslabel) {
		this.haslabel = haslabel;
	}

	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public Integer getSrid() {
		return srid;
	}

	public void setSrid(Integer srid) {
		this.srid = srid;
	}

	public String getLayerTree() {
		return layerTree;
	}

	public void setLayerTree(String layerTree) {
		this.layerTree = layerTree;
	}

	public String getBuildingXml() {
		return buildingXml;
	}

	public void setBuildingXml(String buildingXml) {
		this.buildingXml = buildingXml;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getRenderInfo() {
		return renderInfo;
	}

	public void setRenderInfo(String renderInfo) {
		this.renderInfo = renderInfo;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public Integer getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(Integer taskStatus) {
		this.taskStatus = taskStatus;
	}

	public String getCutConfig() {
		return cutConfig;
	}

	public void setCutConfig(String cutConfig) {
		this.cutConfig = cutConfig;
	}

	/**
	 * Returns the stored array itself, not a copy, so changing its elements changes the entity's
	 * state.
	 */
	public String[] getDataServiceIds() {
		return dataServiceIds;
	}

	/**
	 * Keeps the caller's array reference, so later edits by the caller show through in this
	 * entity.
	 */
	public void setDataServiceIds(String[] dataServiceIds) {
		this.dataServiceIds = dataServiceIds;
	}

	public String getGridId() {
		return gridId;
	}

	public void setGridId(String gridId) {
		this.gridId = gridId;
	}

	public String getGridName() {
		return gridName;
	}

	public void setGridName(String gridName) {
		this.gridName = gridName;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public Boolean getHasUpdate() {
		return hasUpdate;
	}

	public void setHasUpdate(Boolean hasUpdate) {
		this.hasUpdate = hasUpdate;
	}

	public String getSourceApp() {
		return sourceApp;
	}

	public void setSourceApp(String sourceApp) {
		this.sourceApp = sourceApp;
	}

}
