/*
 * Maps rows of the v_tb_font view in schema public: the font fields plus the family name. It holds
 * no file content, status, dates or deletion flag.
 */
package org.lanvitia.manager.font.mvc.dto;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 字体视图 v_tb_font：字体记录及其分组名称
 */
@Entity
@Table(name = "v_tb_font", schema = "public")
public class VTbFont implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String type;
	private String familyId;
	private String fontStyle;
	private String fontWeight;
	private String familyName;			//字体分组名称

	public VTbFont() {
	}

	/**
	 * The order differs from TbFont's list constructor: there is no createTime or status, and
	 * familyName comes last. A constructor expression must list seven values in exactly this
	 * order.
	 */
	public VTbFont(String id, String name, String type, String familyId, String fontStyle, String fontWeight,
			String familyName) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.familyId = familyId;
		this.fontStyle = fontStyle;
		this.fontWeight = fontWeight;
		this.familyName = familyName;
	}

	/**
	 * No generator is declared; the id is whatever f_id the view returns.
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
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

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
	 * f_family_name exists only in the view; TbFont has no matching property.
	 */
	@Column(name = "f_family_name")
	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}
}
