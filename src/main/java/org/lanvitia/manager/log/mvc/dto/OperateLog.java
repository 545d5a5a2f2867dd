/*
 * Maps rows of public.tb_operate_log, one per recorded operation. Each row holds a name, detail,
 * type code, method, parameters, client ip, user id, status and start and end times. JPQL names it
 * OperateLog, the same as the class, and Hibernate's uuid strategy fills the id on insert.
 * username is @Transient: it is never stored and stays null after loading until code sets it.
 * Times serialize to JSON in GMT+8.
 */
package org.lanvitia.manager.log.mvc.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

/**
 * 操作日志
 */
@Entity(name = "OperateLog")
@Table(name = "tb_operate_log", schema = "public")
public class OperateLog implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String detail;
    private Integer optype;
    private String method;
    private String param;
    private String ip;
    private String userId;
    private String username;
    private Integer status;
    private Date startTime;
    private Date endTime;

    /**
     * Ids are 32-character hexadecimal strings from the uuid strategy, assigned when the row is
     * inserted.
     */
    @Id
    @Column(name = "f_id")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    @GeneratedValue(generator = "system-uuid")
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

    @Column(name = "f_detail")
    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * A plain Integer column; the mapping does not link it to OpTypeEnum.
     */
    @Column(name = "f_optype")
    public Integer getOptype() {
        return optype;
    }

    public void setOptype(Integer optype) {
        this.optype = optype;
    }

    @Column(name = "f_method")
    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    @Column(name = "f_param")
    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    @Column(name = "f_ip")
    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Stores only the user id; the matching username is not joined here.
     */
    @Column(name = "f_user_id")
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Transient
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Column(name = "f_status")
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Jackson writes the instant in GMT+8; for example, 00:30 UTC renders as 08:30.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "f_start_time")
    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * Uses the same GMT+8 pattern as startTime.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "f_end_time")
    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
