/*
 * JPA mapping of one style template: id, name, creation time and the gzip-compressed content
 * bytes. @JsonIgnore on the content getter drops the content from JSON output entirely, so
 * serialized templates carry only id, name and creation time.
 */
package org.lanvitia.manager.style.mvc.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 样式模板
 */
@Entity
@Table(name = "tb_style_template", schema = "public")
public class StyleTemplateEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;				//模板名称
	private byte[] stylecontent;		//样式内容，gzip 压缩的 JSON
	private Date createtime;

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
	 * 列表不输出内容；详情接口自行解压后写入 stylecontent
	 */
	@JsonIgnore
	@Column(name = "f_stylecontent")
	public byte[] getStylecontent() {
		return stylecontent;
	}

	public void setStylecontent(byte[] stylecontent) {
		this.stylecontent = stylecontent;
	}

	/**
	 * Shown as yyyy-MM-dd HH:mm:ss in GMT+8; saveStyleTemplate sets it to the moment a bundled
	 * template is first stored.
	 */
	@JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
	@Column(name = "f_createtime")
	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}
}
