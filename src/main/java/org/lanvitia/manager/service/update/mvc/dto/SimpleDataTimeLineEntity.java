/*
 * Maps a reduced set of the columns of public.tb_data_timeline: id, creation time, status,
 * timestamp, wkt, cut config and service id. TbDataTimelineEntity maps the same table in full.
 * Because @Id sits on a getter, JPA uses property access for the whole class, so Hibernate reads
 * and writes state through these getters and setters, and property names in JPQL follow the getter
 * names. Columns left out here are neither loaded nor written through this class, so an insert
 * made with it leaves them to the database.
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
public class SimpleDataTimeLineEntity {

    /**
     * Filled on persist by Hibernate's uuid strategy, which produces a 32-character hex string; no
     * other code in this class sets it.
     */
    private String    id;
    private Date      createTime;
    private Integer   status;
    private Timestamp time;
    /**
     * Kept as a String in Java while the column is JSONB; conversion between the two goes through
     * the Hibernate type registered under the name StringJsonObject.
     */
    private String    wkt;
    private String    cutConfig;
    private String    serviceId;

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
}
