/*
 * Maps rows of the database view public.v_texture_group. Each row carries a texture's id, name,
 * content, type, time and group id together with its group's icon type and default flag, so
 * filtering textures by group properties needs no separate group lookup. Unlike TbTextureEntity it
 * has no owner or in-group index column.
 */
package org.lanvitia.manager.texture.mvc.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 纹理视图 v_texture_group：纹理及其所属组的类型与默认标记
 */
@Entity
@Table(name = "v_texture_group", schema = "public")
public class VTextureGroupEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String content;
	private String type;
	private Date createTime;
	private String groupId;
	private Integer iconType;			//所属组的类型
	private Integer isDefault;			//所属组是否默认分组

	/**
	 * The texture id serves as the entity key, so JPA treats it as unique within the view.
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

	@Column(name = "f_content")
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Column(name = "f_type")
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Uses the same GMT+8 text format as the texture and group entities when written to JSON.
	 */
	@JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
	@Column(name = "f_create_time")
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	@Column(name = "f_group_id")
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	@Column(name = "f_icon_type")
	public Integer getIconType() {
		return iconType;
	}

	public void setIconType(Integer iconType) {
		this.iconType = iconType;
	}

	@Column(name = "f_is_default")
	public Integer getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Integer isDefault) {
		this.isDefault = isDefault;
	}
}
