/*
 * JPA entity for one row of tb_cut_task_group, the unit that the task queue orders by sort and
 * moves through the status codes defined here. The constants give meaning to status, serviceType,
 * type and isDelete. The DAO queries embed the same numbers as literals, so changing a constant
 * without changing those queries makes the two disagree. Mapping is by getter, and config goes
 * through a custom Hibernate user type into a jsonb column.
 */
package org.lanvitia.manager.service.task.mvc.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

/**
 * 预热、更新、回滚及面积统计任务
 */
@Entity
@Table(name = "tb_cut_task_group", schema = "public")
public class TbCutTaskGroupEntity implements Serializable {

    /**
     * Fixed at 1 so serialized copies stay compatible across rebuilds that keep the same fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Values for status. The timeline DAOs hard-code 4 for failure, and the DAO queries of this
     * class use the numbers below, so they must not change.
     */
    public static final Integer STATUS_WAITING = 0;           //等待
    public static final Integer STATUS_WORKING = 1;           //执行中
    public static final Integer STATUS_SUCCESS = 2;           //成功
    /**
     * Pause (3) is also what pauseTaskByStatus writes for every status passed to it.
     */
    public static final Integer STATUS_PAUSE = 3;             //暂停
    /**
     * failUpdateAndBackTask writes 4 only for tasks of types 3 to 6.
     */
    public static final Integer STATUS_FAILURE = 4;           //失败
    /**
     * Stop (5) is what updateStatusByDeleteIds sets on deleted tasks that were waiting, working or
     * paused; tasks that had succeeded or failed keep their status.
     */
    public static final Integer STATUS_STOP = 5;              //停止

    /**
     * Values for serviceType.
     */
    public static final Integer SERVICE_DATA = 1;             //数据服务
    public static final Integer SERVICE_VECTOR = 2;           //地图服务

    /**
     * Values for type. The cut types equal the service types above, since the code compares one
     * against the other.
     */
    public static final Integer DATA_SERVICE_CUT = SERVICE_DATA;             //数据服务预热
    /**
     * The two cut types hold the same Integer objects as SERVICE_DATA and SERVICE_VECTOR, so a cut
     * task's type equals its serviceType; a map-service cut, for example, has type 2 and
     * serviceType 2.
     */
    public static final Integer VECTOR_SERVICE_CUT = SERVICE_VECTOR;         //地图服务预热
    /**
     * Types 3 to 6 are the update and rollback kinds that failUpdateAndBackTask targets; type 7
     * falls outside that set.
     */
    public static final Integer DATA_SERVICE_UPDATE = 3;                     //数据服务更新
    public static final Integer VECTOR_SERVICE_UPDATE = 4;                   //地图服务更新
    public static final Integer DATA_SERVICE_CALLBACK = 5;                   //数据服务回滚
    public static final Integer VECTOR_SERVICE_CALLBACK = 6;                 //地图服务回滚
    public static final Integer DATA_SERVICE_AREASTATISTICS = 7;             //面积统计索引构建

    /**
     * Values for isDelete.
     */
    public static final Integer NOTDELETED = 0;
    /**
     * isDelete is an Integer here but a Boolean in VTbServiceAbilityEntity. The queue queries test
     * isDelete <> 1, which is unknown in SQL for null, so a row with null isDelete drops out of
     * them.
     */
    public static final Integer DELETED = 1;

    private String id;
    private String name;
    private String serviceId;
    private Integer serviceType;
    private Integer type;
    private Integer status;
    /**
     * CutConfig 的 json
     */
    private String config;
    private String log;
    /**
     * Its ends come from findMaxSort and findMinSort, and its nearest waiting neighbours from
     * findLastTask and findNextTask.
     */
    private Integer sort;
    private Date startTime;
    private Date endTime;
    private Integer isDelete;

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

    /**
     * The String goes through a custom Hibernate user type into a column declared jsonb, and
     * PostgreSQL's jsonb accepts only valid JSON text.
     */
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

    /**
     * 队列顺序，越小越靠前
     */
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
}
