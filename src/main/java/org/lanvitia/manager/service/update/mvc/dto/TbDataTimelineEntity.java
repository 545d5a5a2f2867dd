/*
 * Maps the columns of public.tb_data_timeline: creation, start and end times, xml, status,
 * timestamp, task id and name, wkt, cut config, service id and last update time.
 * SimpleDataTimeLineEntity maps a subset of the same table, so a column rename here may need the
 * same change there. The mapping annotations sit on the getters, which gives JPA property access:
 * Hibernate reads and writes through the accessors, and JPQL property names follow the getter
 * names.
 */
package org.lanvitia.manager.service.update.mvc.dto;

import java.sql.Timestamp;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "tb_data_timeline", schema = "public")
public class TbDataTimelineEntity {

    /**
     * Generated on persist by Hibernate's uuid strategy; this primary key is separate from taskId.
     */
    private String    id;
    private Date      createTime;
    /**
     * The length attribute affects only DDL generated by Hibernate; at runtime the value is bound
     * as an ordinary String.
     */
    private String    xml;
    private Integer   status;
    private Date      startTime;
    private Date      endTime;
    private Timestamp time;
    /**
     * Stored in f_taskid and has no generator, so it stays null unless a caller sets it. It is
     * independent of the generated id.
     */
    private String    taskId;
    private String    taskName;
    /**
     * JSONB column converted through the StringJsonObject type, so the geometry payload is handled
     * as text.
     */
    private String    wkt;
    private String    cutConfig;
    private String    serviceId;
    /**
     * The property name lastTime differs from its column f_update_last_time. JPQL must use
     * lastTime, and native SQL must use the column name.
     */
    private Timestamp lastTime;

    /**
     * 主鍵【任務ID】
     * 
     * @return
     */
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

    /**
     * 【任務創建時間】
     * 
     * @return
     */
    @Column(name = "f_create_time", nullable = true)
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * 【任務內容】
     * 
     * @return
     */
    @Column(name = "f_xml", nullable = true, length = -1)
    public String getXml() {
        return xml;
    }

    public void setXml(String fXml) {
        this.xml = fXml;
    }

    /**
     * 【任務狀態】
     * 
     * @return
     */
    @Column(name = "f_status", nullable = true)
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer fStatus) {
        this.status = fStatus;
    }

    /**
     * 【開始時間】
     * 
     * @return
     */
    @Column(name = "f_start_time", nullable = true)
    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * 【完成時間】
     * 
     * @return
     */
    @Column(name = "f_end_time", nullable = true)
    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * 【時間戳】
     * 
     * @return
     */
    @Column(name = "f_time", nullable = true)
    public Timestamp getTime() {
        return time;
    }

    public void setTime(Timestamp fTime) {
        this.time = fTime;
    }

    /**
     * 【任務ID】
     * 
     * @return
     */
    @Column(name = "f_taskid", nullable = true)
    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * 【wkt】

     */

    @Type(type = "StringJsonObject")
    @Column(name = "f_wkt", columnDefinition = "JSONB")
    public String getWkt() {
        return wkt;
    }

    public void setWkt(String wkt) {
        this.wkt = wkt;
    }
    
    /**
     * 【裁剪參數】
     */
    @Column(name = "f_cut_config", nullable = true)
    public String getCutConfig() {
        return cutConfig;
    }

    public void setCutConfig(String cutConfig) {
        this.cutConfig = cutConfig;
    }

    /**
     * 【任務名稱】
     * 
     * @return
     */
    @Column(name = "f_taskname", nullable = true)
    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    @Column(name = "f_service_id")
    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    @Column(name = "f_update_last_time")
    public Timestamp getLastTime() {
        return lastTime;
    }

    public void setLastTime(Timestamp lastTime) {
        this.lastTime = lastTime;
    }
}
