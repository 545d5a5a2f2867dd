/*
 * Maps one row of public.tb_data_service to a JPA entity. Mapping annotations sit on the getters,
 * so JPA uses property access and JPQL property names follow the getter names, for example source
 * for the f_source_app column. The id, name, data source and table, geometry column, type and SRID
 * describe the backing data; fields goes through an array user type and info through a JSON user
 * type.
 */
package org.lanvitia.manager.service.data.mvc.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

/**
 * 数据服务
 */
@Entity
@Table(name = "tb_data_service", schema = "public")
public class TbDataServiceEntity implements Serializable {

    /**
     * Serial version for Java serialization of this entity; changing it stops earlier serialized
     * forms from being read back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 格网单位，对应 gridUnit
     */
    public enum GridUnitEnum {
        /**
         * Codes stored in the gridUnit column: METER is 0 and DEGREE is 1, and getCode returns the
         * Integer to compare with that column.
         */
        METER(0), DEGREE(1);

        private final Integer code;

        GridUnitEnum(Integer code) {
            this.code = code;
        }

        public Integer getCode() {
            return code;
        }
    }

    /**
     * No generator is declared, unlike TbServiceGrid, so the id has to be set before the entity is
     * persisted.
     */
    private String id;
    private String name;
    private String dataSourceId;
    private String tableName;
    private String geometryField;
    private String geometryType;
    private Integer srid;
    /**
     * Mapped to a varchar(255)[] column through the custom ArrayUserType, one field name per
     * element.
     */
    private String[] fields;
    private String info;
    private String groupId;
    private String gridId;
    /**
     * Holds a GridUnitEnum code, 0 for meters or 1 for degrees.
     */
    private Integer gridUnit;
    private Integer status;
    private Date createTime;
    private String userid;
    /**
     * 来源应用，视图中为 sourceApp
     */
    private String source;
    /**
     * Also written by TbDataServiceDao.updateTask as a bulk update, which does not refresh an
     * instance already loaded in the same session.
     */
    private String taskId;
    private Boolean hasUpdate;
    private Timestamp lastTime;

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

    /**
     * The Hibernate Type names the custom user type by its class name, so renaming or moving that
     * class breaks this mapping when Hibernate builds its metadata.
     */
    @Type(type = "org.lanvitia.manager.base.orm.dialect.usertype.ArrayUserType")
    @Column(name = "f_fields", columnDefinition = "varchar(255)[]")
    public String[] getFields() {
        return fields;
    }

    public void setFields(String[] fields) {
        this.fields = fields;
    }

    /**
     * 高级配置及空间范围，json
     */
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

    /**
     * 金字塔id，"-1" 为内置金字塔
     */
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

    /**
     * JsonFormat only shapes JSON output, writing the time in GMT+8 as yyyy-MM-dd HH:mm:ss, so
     * 02:00 UTC is written as 10:00; the stored value is unaffected.
     */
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
     * The Java property is source here but sourceApp in VTbDataServiceEntity, though both read
     * f_source_app.
     */
    @Column(name = "f_source_app")
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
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

    /**
     * 最后一次数据更新时间
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "f_last_time")
    public Timestamp getLastTime() {
        return lastTime;
    }

    public void setLastTime(Timestamp lastTime) {
        this.lastTime = lastTime;
    }
}
