/*
 * Maps rows of public.tb_font_family, one per font family whose name is the engine's family name.
 * Hibernate's uuid strategy fills the ids. isDelete and isDefault are Integer flags that use YES 1
 * and NO 0, while the two uncommon-character flags are Booleans. The fonts list is @Transient, so
 * JPA never loads or stores it.
 */
package org.lanvitia.manager.font.mvc.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

/**
 * 字体分组（字体系列）
 */
@Entity
@Table(name = "tb_font_family", schema = "public")
public class TbFontFamily implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * isDefault、isDelete 的取值
	 */
	public static final Integer YES = 1;
	/**
	 * These are Integer objects, so flags are compared with equals. YES.equals(flag) is false for
	 * a null flag, which then counts as neither yes nor no.
	 */
	public static final Integer NO = 0;

	private String id;
	private String name;				//字体名称，即引擎中的 family
	private String userid;
	private Date createTime;
	private Integer isDelete;
	private Integer isDefault;			//是否默认字体
	private Boolean foreendUncommon;	//是否前端生僻字
	private Boolean backendUncommon;	//是否后端生僻字
	private List<TbFont> fonts;			//分组下的字体，不入库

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

	@Column(name = "f_userid")
	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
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

	@Column(name = "f_is_default")
	public Integer getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Integer isDefault) {
		this.isDefault = isDefault;
	}

	/**
	 * A boxed Boolean: a NULL column value reads as null, and unboxing it throws
	 * NullPointerException.
	 */
	@Column(name = "f_foreend_uncommon")
	public Boolean getForeendUncommon() {
		return foreendUncommon;
	}

	public void setForeendUncommon(Boolean foreendUncommon) {
		this.foreendUncommon = foreendUncommon;
	}

	@Column(name = "f_backend_uncommon")
	public Boolean getBackendUncommon() {
		return backendUncommon;
	}

	public void setBackendUncommon(Boolean backendUncommon) {
		this.backendUncommon = backendUncommon;
	}

	/**
	 * Null after loading until code sets it.
	 */
	@Transient
	public List<TbFont> getFonts() {
		return fonts;
	}

	public void setFonts(List<TbFont> fonts) {
		this.fonts = fonts;
	}
}
