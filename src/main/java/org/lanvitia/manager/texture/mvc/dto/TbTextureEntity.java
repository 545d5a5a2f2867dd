/*
 * Maps one row of public.tb_texture through JPA property access: the mapping annotations sit on
 * the getters, so the getters, not the fields, define the columns. Each texture stores its image
 * inline as content and records its owner, creation time, position within its group and the id of
 * its group as a plain string rather than as a relation.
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
 * 纹理（符号图片）
 */
@Entity
@Table(name = "tb_texture", schema = "public")
public class TbTextureEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 所属分组为默认分组时 isDefault 的取值
	 */
	public static final Integer DEFAULT = 1;

	private String id;
	private String name;
	private String content;				//图片内容，base64 data URL
	private String type;				//图片类型：png、svg
	private String userid;
	private Date createTime;
	private Long index;					//分组内序号
	private String groupId;				//所属纹理组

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

	@Column(name = "f_userid")
	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * Written to JSON as text in the GMT+8 zone whatever the server's zone, so an instant at
	 * midnight UTC appears as 08:00:00.
	 */
	@JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
	@Column(name = "f_create_time")
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	@Column(name = "f_index")
	public Long getIndex() {
		return index;
	}

	public void setIndex(Long index) {
		this.index = index;
	}

	@Column(name = "f_group_id")
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
