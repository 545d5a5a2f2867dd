/*
 * Maps rows of public.v_tb_vector_timeline. These carry most vector timeline columns (not update
 * info or last time) together with service name, default style, grid id, grid unit and spatial
 * reference id, so a single load yields the timeline fields and the service and grid details
 * together. Annotations sit on the getters, so JPA property access applies and every mapped column
 * passes through its getter and setter. Its date fields use java.sql.Date rather than the
 * java.util.Date used by the other timeline entities.
 */
package org.lanvitia.manager.service.update.mvc.dto;

import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "v_tb_vector_timeline", schema = "public")
public class VTbVectorTimelineEntity {

    /**
     * The uuid generator acts only when an instance is persisted; a loaded row keeps its stored
     * f_id.
     */
    private String    id;
    private String serviceName;
    private String    defaultStyle;
    /**
     * Hibernate binds java.sql.Date as an SQL DATE, so createTime, startTime and endTime carry no
     * time of day through this class.
     */
    private Date      createTime;
    private String    xml;
    private Integer   status;
    private Date      startTime;
    private Date      endTime;
    private Timestamp time;
    /**
     * Read from f_taskid; it is distinct from the primary key id.
     */
    private String    taskId;
    private String    taskName;
    /**
     * JSONB column converted through the StringJsonObject type and handled as text.
     */
    private String    wkt;
    private String    cutConfig;
    private String    serviceId;//服务ID
    private String    gridId;
    /**
     * Maps column f_gridunit; JPQL must use the property name gridunist as spelled by its getter.
     */
    private String    gridunist;
    /**
     * A primitive long, so it defaults to 0 on new instances. Hibernate cannot set a NULL from
     * f_srid on it and fails the load of such a row.
     */
    private long    srid;
    /**
     * A Boolean wrapper, so a NULL in f_has_tile loads as null and must be checked before
     * unboxing.
     */
    private Boolean hasTile;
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
     * 【服务名称】
     *
     * @return
     */
    @Column(name = "f_service_name", nullable = true)
    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * 【默认样式】
     *
     * @return
     */
    @Column(name = "f_defaultstyle", nullable = true)
    public String getDefaultStyle() {
        return defaultStyle;
    }

    public void setDefaultStyle(String defaultStyle) {
        this.defaultStyle = defaultStyle;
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

    /**
     * 【格网ID】
     *
     * @return
     */
    @Column(name = "f_grid_id")
    public String getGridId() {
        return gridId;
    }

    public void setGridId(String gridId) {
        this.gridId = gridId;
    }

    /**
     * 【格网单位】
     *
     * @return
     */
    @Column(name = "f_gridunit")
    public String getGridunist() {
        return gridunist;
    }

    public void setGridunist(String gridunist) {
        this.gridunist = gridunist;
    }

    /**
     * 【空间参考id】
     *
     * @return
     */
    @Column(name = "f_srid")
    public long getSrid() {
        return srid;
    }

    /**
     * Takes the value as a long parameter named rid and stores it in srid without any range check,
     * so 0 or negative values are accepted.
     */
    public void setSrid(long rid) {
        this.srid = rid;
    }
    /**
     * 【是否有瓦片】
     *
     * @return
     */
    @Column(name = "f_has_tile")
    public Boolean getHasTile() {
        return hasTile;
    }

    public void setHasTile(Boolean hasTile) {
        this.hasTile = hasTile;
    }
}
