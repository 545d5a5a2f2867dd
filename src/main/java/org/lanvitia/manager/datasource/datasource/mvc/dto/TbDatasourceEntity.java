/*
 * Maps rows of public.tb_datasource with the JPA annotations on getters, so each column is read
 * and written through its getter and setter pair. The connection content stays a String in Java
 * but is stored in a jsonb column through a custom Hibernate user type. status records an
 * inspection result, STATUS_ERROR 0 or STATUS_OK 1, with error text kept alongside. Both dates
 * serialize to JSON as yyyy-MM-dd HH:mm:ss in GMT+8.
 */
package org.lanvitia.manager.datasource.datasource.mvc.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

/**
 * 数据源
 */
@Entity
@Table(name = "tb_datasource", schema = "public")
public class TbDatasourceEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 巡检状态
     */
    public static final int STATUS_ERROR = 0;
    public static final int STATUS_OK = 1;

    private String id;
    private String name;
    private Integer type;
    private String connectionContent;
    private String description;
    private Integer status;
    private String error;
    private String userid;
    private Integer source;
    private String sourceApp;
    private Date createTime;
    private Date updateTime;

    /**
     * No generator is declared, so the id must be assigned before the entity is persisted.
     */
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

    @Column(name = "f_type")
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * JsonDataUserType bridges the String property and the jsonb column. The content has the shape
     * {"address":..,"user":..,"password":..} written by DataSourceAccessBean, which leaves out
     * type.
     */
    @Type(type = "org.lanvitia.manager.base.orm.dialect.usertype.JsonDataUserType")
    @Column(name = "f_connection_content", columnDefinition = "jsonb")
    public String getConnectionContent() {
        return connectionContent;
    }

    public void setConnectionContent(String connectionContent) {
        this.connectionContent = connectionContent;
    }

    @Column(name = "f_description")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Boxed, so besides STATUS_ERROR and STATUS_OK a row can also hold null.
     */
    @Column(name = "f_status")
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    @Column(name = "f_error")
    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    @Column(name = "f_userid")
    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    @Column(name = "f_source")
    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    @Column(name = "f_source_app")
    public String getSourceApp() {
        return sourceApp;
    }

    public void setSourceApp(String sourceApp) {
        this.sourceApp = sourceApp;
    }

    /**
     * Jackson formats the instant in GMT+8 whatever the server zone; for example, an instant at
     * 00:30 UTC renders as 08:30 on the same day.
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
     * Uses the same GMT+8 pattern as createTime.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "f_update_time")
    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
