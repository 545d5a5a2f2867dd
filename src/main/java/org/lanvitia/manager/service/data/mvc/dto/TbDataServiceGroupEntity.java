/*
 * Maps a row of public.tb_data_service_group, a named group that data services point to through
 * groupId.
 */
package org.lanvitia.manager.service.data.mvc.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 数据服务分组
 */
@Entity
@Table(name = "tb_data_service_group", schema = "public")
public class TbDataServiceGroupEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No generator is declared, so the id has to be assigned before saving.
     */
    private String id;
    private String name;
    private Date createTime;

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

    /**
     * Only the JSON form of createTime is formatted in GMT+8; the stored value is untouched.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "f_create_time")
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
