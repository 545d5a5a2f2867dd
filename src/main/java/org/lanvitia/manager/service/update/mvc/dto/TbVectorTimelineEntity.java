/*
 * Maps the columns of public.tb_vector_timeline. SimpleVectorTimeLineEntity maps a subset of this
 * table, and VTbVectorTimelineEntity maps v_tb_vector_timeline with many of the same column names.
 * Besides the task metadata it shares with TbDataTimelineEntity, this class carries JSON update
 * info, a has-tile flag and a last time kept as JSON text. Annotations on the getters give JPA
 * property access, so Hibernate works through the accessors, and JPQL property names follow the
 * getter names.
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
@Table(name = "tb_vector_timeline", schema = "public")
public class TbVectorTimelineEntity {

    /**
     * Generated on persist by Hibernate's uuid strategy as a 32-character hex string.
     */
    private String    id;
    private Date      createTime;
    private String    xml;
    private Integer   status;
    private Date      startTime;
    private Date      endTime;
    private Timestamp time;
    /**
     * Stored in f_taskid with no generator, so it stays null unless set; it is distinct from the
     * primary key.
     */
    private String    taskId;
    private String    taskName;
    /**
     * JSONB column converted through the StringJsonObject type and handled as text in Java.
     */
    private String    wkt;
    private String    cutConfig;
    private String    serviceId;//服务ID
    private String updateInfo;//地图服务更新信息
    /**
     * In TbDataTimelineEntity, lastTime is a Timestamp on f_update_last_time. Here it is a String
     * on f_update_data_service_time, converted by JsonDataUserType, so callers receive text rather
     * than a time value.
     */
    private String    lastTime;//最后更新时间
    /**
     * A NULL in f_has_tile loads as null, so there are three possible states; unboxing it without
     * a null check throws.
     */
    private Boolean hasTile;//地图服务是否有瓦片 true-有瓦片，false-无瓦片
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

    @Type(type = "StringJsonObject")
    @Column(name = "f_update_info", columnDefinition = "JSONB")
    public String getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
    }

    /**
     * This type is named by its full class name, while wkt and updateInfo use the registered name
     * StringJsonObject. The two JSON columns are therefore converted by different types.
     */
    @Type(type = "org.lanvitia.manager.base.orm.dialect.usertype.JsonDataUserType")
    @Column(name = "f_update_data_service_time")
    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }
    @Column(name = "f_has_tile")
    public Boolean getHasTile() {
        return hasTile;
    }

    public void setHasTile(Boolean hasTile) {
        this.hasTile = hasTile;
    }
   
}
