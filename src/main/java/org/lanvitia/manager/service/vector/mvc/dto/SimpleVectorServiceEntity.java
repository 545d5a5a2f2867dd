/*
 * Narrower JPA mapping of the map service table with only id, name, alias, creation time and data
 * service ids, so list queries skip the JSON and XML columns. It maps the same table as
 * TbVectorServiceEntity, so an insert through it writes only these five columns and leaves the
 * rest at their database defaults.
 */
package org.lanvitia.manager.service.vector.mvc.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

/**
 * 地图服务的简要信息（tb_vector_service 的部分列）
 */
@Entity
@Table(name = "tb_vector_service", schema = "public")
public class SimpleVectorServiceEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String alias;
    private Date createtime;
    private String[] dataServiceIds;

    /**
     * With the annotations on getters, Hibernate uses property access and reads and writes values
     * through these methods.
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

    @Column(name = "f_alias")
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Written to JSON as yyyy-MM-dd HH:mm:ss in GMT+8, so an instant at 00:30 UTC prints as 08:30.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "f_createtime")
    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    /**
     * A custom Hibernate type is needed because the column is a PostgreSQL varchar array, which
     * plain JPA has no mapping for.
     */
    @Type(type = "org.lanvitia.manager.base.orm.dialect.usertype.ArrayUserType")
    @Column(name = "f_data_service_ids", columnDefinition = "varchar(255)[]")
    public String[] getDataServiceIds() {
        return dataServiceIds;
    }

    public void setDataServiceIds(String[] dataServiceIds) {
        this.dataServiceIds = dataServiceIds;
    }
}
