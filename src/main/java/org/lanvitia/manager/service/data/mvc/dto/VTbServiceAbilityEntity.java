/*
 * JPA entity read from the view v_tb_service_ability in the public schema, pairing a service
 * ability with the build task behind it. Mapping uses property access: @Id and @Column sit on the
 * getters, so Hibernate reads and writes through them rather than through the fields, and each
 * getter names the f_* column it maps.
 */
package org.lanvitia.manager.service.data.mvc.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 服务能力视图 v_tb_service_ability：服务能力及其构建任务的状态
 */
@Entity
@Table(name = "v_tb_service_ability", schema = "public")
public class VTbServiceAbilityEntity {

    private String id;
    private String serviceId;
    private String name;
    /**
     * Task id carried by the view row; the status field below reports that build task's state.
     */
    private String taskId;
    private Date createTime;
    private Boolean isDelete;
    /**
     * 构建任务状态
     */
    private Integer status;

    @Id
    @Column(name = "f_id")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Column(name = "f_service_id")
    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    @Column(name = "f_name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Column(name = "f_task_id")
    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * Jackson writes createTime as yyyy-MM-dd HH:mm:ss text in GMT+8 whatever the server's default
     * zone is, and parses that pattern back in the same zone.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "f_create_time")
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * A Boolean wrapper, so a null column stays null rather than becoming false; callers must
     * check for null before unboxing.
     */
    @Column(name = "f_is_delete")
    public Boolean getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(Boolean isDelete) {
        this.isDelete = isDelete;
    }

    @Column(name = "f_status")
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
