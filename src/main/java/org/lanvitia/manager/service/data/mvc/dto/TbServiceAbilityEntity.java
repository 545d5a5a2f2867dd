/*
 * Maps a row of public.tb_service_ability: a named ability attached to a data service by
 * serviceId, with the id of its build task and a soft delete flag. Mapping sits on the getters, so
 * JPQL property names follow the getter names.
 */
package org.lanvitia.manager.service.data.mvc.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 数据服务的服务能力（如面积统计），其构建任务见 taskId
 */
@Entity
@Table(name = "tb_service_ability", schema = "public")
public class TbServiceAbilityEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Assigned by the caller, as no generator is declared.
     */
    private String id;
    private String serviceId;
    /**
     * Together with serviceId this is what findAbility looks up among rows whose delete flag is
     * false.
     */
    private String name;
    private String taskId;
    private Date createTime;
    /**
     * 是否已删除；属性名为 delete（JPQL 中写 u.delete），视图实体中为 isDelete
     */
    private Boolean delete;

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

    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "f_create_time")
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * A null in this column matches neither delete = false nor delete = true in JPQL, so
     * findAbility skips such rows.
     */
    @Column(name = "f_is_delete")
    public Boolean getDelete() {
        return delete;
    }

    public void setDelete(Boolean delete) {
        this.delete = delete;
    }
}
