/*
 * Maps one update plan row of public.tb_update_plan and defines the integer codes stored in its
 * status, type and resource type columns. A plan ties a service id to a status, a schedule type
 * with an optional cron expression, a resource type, an xml body, an update time and a source
 * type. Annotations sit on the getters, so JPA uses property access. equals and hashCode cover
 * only the id and six core plan fields, and the class is Serializable with a fixed version of 1.
 */
package org.lanvitia.manager.service.update.mvc.dto;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 更新计划实体类
 */

@Entity
@Table(name = "tb_update_plan", schema = "public")
public class TbUpdatePlanEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int    STATUS_FINISH          = 2;                //完成
    public static final int    STATUS_ON              = 1;                //开启
    public static final int    STATUS_OFF             = 0;                //关闭

    /**
     * Two pairs below use the TYPE_ prefix, and both give the value 1 to a member (TYPE_DEFERRED
     * and TYPE_MANUAL_UPDATE). A stored 1 can therefore be read correctly only by knowing which
     * column, and so which pair, it came from.
     */
    public static final int    TYPE_AUTO              = 0;                //自动更新
    public static final int    TYPE_DEFERRED          = 1;                //定时更新

    public static final int    RES_DATA               = 1;                //数据服务
    public static final int    RES_VECTOR             = 2;                //地图服务

    public static final int    TYPE_MANUAL_UPDATE     = 1;                //手动更新
    public static final int    TYPE_PUSH_UPDATE       = 2;                //服务推送更新

    public static final String PREFIX_DEFERRED        = "DEFERRED_";      //定时更新更新计划名称前缀

    /**
     * Generated on persist by Hibernate's uuid strategy, which changes the hash code described
     * below.
     */
    private String             id;                                       //主键
    /**
     * Despite its name, this value is stored in column f_name, declared not null with length 256,
     * so native SQL must filter on f_name.
     */
    private String             serviceId;                                //服务id
    private Integer            status;                                   //状态 0：关闭 1：开启 2:完成
    private Timestamp          createTime;                               //创建时间
    /**
     * Stored as text of up to 255 characters; nothing in this class parses or checks the
     * expression.
     */
    private String             cronTrigger;                              //定时更新Cron表达式
    private Integer            type;                                     //0：自动更新 1：定时更新
    private Integer            resType;                                  //1：数据服务 2：地图服务
    private String             xml;                                      //更新xml
    private Timestamp          time;                                     //更新时间
    /**
     * No constant in this class is tied to this field, and it takes no part in equals or hashCode.
     */
    private Integer            sourceType;

    @Id
    @Column(name = "f_id")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    @GeneratedValue(generator = "system-uuid")
    public String getId() {
        return id;
    }

    public void setId(String fId) {
        this.id = fId;
    }

    @Column(name = "f_name", nullable = false, length = 256)
    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String fServiceId) {
        this.serviceId = fServiceId;
    }

    @Column(name = "f_status", nullable = true)
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer fStatus) {
        this.status = fStatus;
    }

    @Column(name = "f_create_time", nullable = true)
    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp fCreateTime) {
        this.createTime = fCreateTime;
    }

    @Column(name = "f_cron_trigger", nullable = true, length = 255)
    public String getCronTrigger() {
        return cronTrigger;
    }

    public void setCronTrigger(String fCronTrigger) {
        this.cronTrigger = fCronTrigger;
    }

    @Column(name = "f_type", nullable = true)
    public Integer getType() {
        return type;
    }

    public void setType(Integer fType) {
        this.type = fType;
    }

    @Column(name = "f_res_type", nullable = true)
    public Integer getResType() {
        return resType;
    }

    public void setResType(Integer fResType) {
        this.resType = fResType;
    }

    @Column(name = "f_xml")
    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }

    @Column(name = "f_time")
    public Timestamp getTime() {
        return time;
    }

    public void setTime(Timestamp time) {
        this.time = time;
    }

    @Column(name = "f_source_type")
    public Integer getSourceType() {
        return sourceType;
    }

    public void setSourceType(Integer sourceType) {
        this.sourceType = sourceType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class match means that a Hibernate proxy passed as the argument, whose runtime
        // class is a generated subclass, never equals a loaded instance.
        if (o == null || getClass() != o.getClass()) return false;
        TbUpdatePlanEntity that = (TbUpdatePlanEntity) o;
        // Only id, serviceId, status, createTime, cronTrigger, type and resType are compared, so
        // two plans that differ only in xml, time or sourceType are equal.
        return Objects.equals(id, that.id) &&
                Objects.equals(serviceId, that.serviceId) &&
                Objects.equals(status, that.status) &&
                Objects.equals(createTime, that.createTime) &&
                Objects.equals(cronTrigger, that.cronTrigger) &&
                Objects.equals(type, that.type) &&
                Objects.equals(resType, that.resType);
    }

    @Override
    public int hashCode() {
        // Uses the same seven fields as equals, so the hash changes whenever one of them changes,
        // including when the id is assigned on persist. An instance used as a hash set element or
        // map key before such a change is then not found by lookups.
        return Objects.hash(id, serviceId, status, createTime, cronTrigger, type, resType);
    }

}
