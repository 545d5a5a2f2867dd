/*
 * Maps rows of public.tb_font, each a stored font file with its name, type, raw bytes, family,
 * style and weight. The annotations sit on getters, and Hibernate's uuid strategy fills the id on
 * insert. The eight-argument constructor leaves content and isDelete null, which gives a record
 * without the file bytes for list results.
 */
package org.lanvitia.manager.font.mvc.dto;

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
 * 字体文件
 */
@Entity
@Table(name = "tb_font", schema = "public")
public class TbFont implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;				//文件名
	private String type;				//文件类型：pbf、ttf 等
	private byte[] content;				//字体文件内容
	private Date createTime;
	private Integer status;
	private String familyId;			//所属字体分组
	private String fontStyle;			//样式：normal、italic
	private String fontWeight;			//粗细：normal、bold
	private Integer isDelete;

	public TbFont() {
	}

	/**
	 * 不含文件内容的字体记录，供列表查询使用
	 */
	public TbFont(String id, String name, String type, Date createTime, Integer status, String familyId,
			String fontStyle, String fontWeight) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.createTime = createTime;
		this.status = status;
		this.familyId = familyId;
		this.fontStyle = fontStyle;
		this.fontWeight = fontWeight;
	}

	/**
	 * The uuid strategy produces a 32-character hexadecimal string.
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

	@Column(name = "f_type")
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The whole file is one byte[] column. The mapping sets no lazy hint, so loading an entity
	 * through this mapping also loads the bytes.
	 */
	@Column(name = "f_content")
	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	/**
	 * Jackson writes the time in GMT+8 with this pattern; for example, 00:30 UTC becomes 08:30.
	 */
	@JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
	@Column(name = "f_create_time")
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	@Column(name = "f_status")
	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * Holds the id of a TbFontFamily row as a plain string; no JPA association is mapped.
	 */
	@Column(name = "f_family_id")
	public String getFamilyId() {
		return familyId;
	}

	public void setFamilyId(String familyId) {
		this.familyId = familyId;
	}

	@Column(name = "f_font_style")
	public String getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(String fontStyle) {
		this.fontStyle = fontStyle;
	}

	@Column(name = "f_font_weight")
	public String getFontWeight() {
		return fontWeight;
	}

	public void setFontWeight(String fontWeight) {
		this.fontWeight = fontWeight;
	}

	/**
	 * Boxed, and null on objects built by the list constructor.
	 */
	@Column(name = "f_is_delete")
	public Integer getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(Integer isDelete) {
		this.isDelete = isDelete;
	}
}
