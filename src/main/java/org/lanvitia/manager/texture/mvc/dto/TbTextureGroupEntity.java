/*
 * Maps a row of public.tb_texture_group with JPA annotations on the getters; a group has a name,
 * an integer icon type, a default flag, a source, an owner and a creation time. Its textures list
 * is marked transient, so JPA neither reads nor writes it: it stays null unless set through
 * setTextures, and it holds rows of the texture view, not TbTextureEntity rows.
 */
package org.lanvitia.manager.texture.mvc.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 纹理组
 */
@Entity
@Table(name = "tb_texture_group", schema = "public")
public class TbTextureGroupEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private Integer iconType;			//纹理组类型
	/**
	 * The value 1, held in TbTextureEntity.DEFAULT, is the one that marks the default group.
	 */
	private Integer isDefault;			//是否默认分组
	private Integer source;				//来源
	private String userid;
	private Date createTime;
	private List<VTextureGroupEntity> textures;	//组下的纹理，不入库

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

	@Column(name = "f_source")
	public Integer getSource() {
		return source;
	}

	public void setSource(Integer source) {
		this.source = source;
	}

	@Column(name = "f_userid")
	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * Written to JSON as yyyy-MM-dd HH:mm:ss in GMT+8, the same text format as the texture
	 * entities.
	 */
	@JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
	@Column(name = "f_create_time")
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	@Transient
	public List<VTextureGroupEntity> getTextures() {
		return textures;
	}

	public void setTextures(List<VTextureGroupEntity> textures) {
		this.textures = textures;
	}
}
