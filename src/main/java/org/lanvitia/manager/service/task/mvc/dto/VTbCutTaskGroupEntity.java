/*
 * Read model over the view v_tb_cut_task_group: every column of the task table plus serviceName
 * and serviceAlias taken from the owning service. Task list pages come back as these rows.
 * toTbCutTaskGroupEntity copies the task columns one by one into a TbCutTaskGroupEntity that the
 * task DAO can save, and it drops the two service-name fields, which the task table does not have.
 */
package org.lanvitia.manager.service.task.mvc.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

/**
 * 任务视图 v_tb_cut_task_group：任务及其所属服务的名称。serviceName 为地图服务的 name（引擎中的服务id），
 * 数据服务的任务为数据服务名称；serviceAlias 为地图服务别名或数据服务名称。
 */
@Entity
@Table(name = "v_tb_cut_task_group", schema = "public")
public class VTbCutTaskGroupEntity {

    private String id;
    private String name;
    private String serviceId;
    private Integer serviceType;
    private Integer type;
    private Integer status;
    private String config;
    private String log;
    private Integer sort;
    private Date startTime;
    private Date endTime;
    private Integer isDelete;
    private String serviceName;
    private String serviceAlias;

    /**
     * 复制为任务实体，用于重新提交任务
     */
    public TbCutTaskGroupEntity toTbCutTaskGroupEntity() {
        // Builds a new object, so the result is not managed until it is saved, and saving it with
        // an existing id merges it over that row.
        TbCutTaskGroupEntity entity = new TbCutTaskGroupEntity();
        // Keeps the same id, so a save targets the existing task row.
        entity.setId(id);
        entity.setName(name);
        entity.setServiceId(serviceId);
        entity.setServiceType(serviceType);
        entity.setType(type);
        // Status, log, sort and times are copied unchanged; a caller that wants the task to queue
        // again sets status, for example to STATUS_WAITING (0), after the copy.
        entity.setStatus(status);
        // config is a String, so the copy shares the same unchangeable text.
        entity.setConfig(config);
        entity.setLog(log);
        entity.setSort(sort);
        // Date is mutable and both times are copied by reference, so changing the copy's start or
        // end time in place also changes this view row's.
        entity.setStartTime(startTime);
        entity.setEndTime(endTime);
        entity.setIsDelete(isDelete);
        return entity;
    }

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

    @Column(name = "f_service_id")
    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    @Column(name = "f_service_type")
    public Integer getServiceType() {
        return serviceType;
    }

    public void setServiceType(Integer serviceType) {
        this.serviceType = serviceType;
    }

    @Column(name = "f_type")
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    @Column(name = "f_status")
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    @Type(type = "org.lanvitia.manager.base.orm.dialect.usertype.JsonDataUserType")
    @Column(name = "f_config", columnDefinition = "jsonb")
    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    @Column(name = "f_log")
    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    @Column(name = "f_sort")
    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "f_start_time")
    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "f_end_time")
    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    @Column(name = "f_is_delete")
    public Integer getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(Integer isDelete) {
        this.isDelete = isDelete;
    }

    /**
     * serviceName and serviceAlias exist only in the view and are not carried over by
     * toTbCutTaskGroupEntity.
     */
    @Column(name = "f_service_name")
    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    @Column(name = "f_service_alias")
    public String getServiceAlias() {
        return serviceAlias;
    }

    public void setServiceAlias(String serviceAlias) {
        this.serviceAlias = serviceAlias;
    }
}
