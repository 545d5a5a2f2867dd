/*
 * Maps a reduced set of the columns of public.tb_vector_timeline, the table that
 * TbVectorTimelineEntity maps in full. It leaves out the xml, the start and end times, and the
 * task id and name. Annotations sit on the getters, so JPA property access applies: Hibernate goes
 * through the getters and setters, and query property names come from the getter names. Both
 * JSON-bearing columns, wkt and update info, stay String on the Java side and pass through the
 * StringJsonObject type.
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
public class SimpleVectorTimeLineEntity {

    /**
     * Generated on persist by Hibernate's uuid strategy as a 32-character hex string.
     */
    private String    id;
    private Date      createTime;
    private Integer   status;
    private Timestamp time;
    /**
     * JSONB column converted through the StringJsonObject type; the Java value is the raw text.
     */
    private String    wkt;
    private String    cutConfig;
    private String    serviceId;//服务ID
    private String                updateInfo;//地图服务更新信息
    /**
     * A Boolean wrapper rather than boolean, so a NULL in f_has_tile loads as null; callers that
     * unbox it must check for null first.
     */
    private Boolean               hasTile;//地图服务是否有瓦片 true-有瓦片，false-无瓦片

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

    @Column(name = "f_service_id")
    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * Mapped like wkt, through StringJsonObject onto a JSONB column, so the update info is handled
     * as text and never as a parsed object.
     */
    @Type(type = "StringJsonObject")
    @Column(name = "f_update_info", columnDefinition = "JSONB")
    public String getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
    }

    @Column(name = "f_has_tile")
    public Boolean getHasTile() {
        return hasTile;
    }

    public void setHasTile(Boolean hasTile) {
        this.hasTile = hasTile;
    }
}
