/*
 * Maps a row of public.tb_service_grid: a named pyramid whose tile scheme is kept as XML text,
 * plus integer flags for soft deletion and for being the default. Mapping sits on the getters, so
 * JPQL names such as isDefault and isDelete follow the getter names.
 */
package org.lanvitia.manager.service.data.mvc.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 金字塔（切片格网），xml 为金字塔描述
 */
@Entity
@Table(name = "tb_service_grid", schema = "public")
public class TbServiceGrid implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /**
     * Raw XML text; nothing in this entity parses or checks it.
     */
    private String xml;
    private Date createTime;
    /**
     * 0：未删除 1：已删除
     */
    private Integer isDelete;
    /**
     * 0：否 1：默认金字塔
     */
    private Integer isDefault;

    /**
     * Hibernate's uuid strategy fills the id on persist with a 32-character hexadecimal string, so
     * no id needs to be set beforehand.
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

    @Column(name = "f_xml")
    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }

    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "f_create_time")
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    @Column(name = "f_is_delete")
    public Integer getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(Integer isDelete) {
        this.isDelete = isDelete;
    }

    /**
     * Written in bulk by TbServiceGridDao.clearDefault and updateDefault, so a loaded instance can
     * hold a stale value after those run.
     */
    @Column(name = "f_is_default")
    public Integer getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Integer isDefault) {
        this.isDefault = isDefault;
    }
}
