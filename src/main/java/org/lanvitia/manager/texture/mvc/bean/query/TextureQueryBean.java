/*
 * Holds the parameters of a texture query or of an upload as plain strings and integers; several
 * ids, names, contents or image types travel packed into one delimited string each rather than as
 * lists.
 */
package org.lanvitia.manager.texture.mvc.bean.query;

/**
 * 纹理查询及上传参数
 */
public class TextureQueryBean {

	private String ids;					//纹理id，以逗号分隔
	private String groupId;
	private String name;				//上传时多个名称以 "@#" 分隔
	private String content;				//上传时多个内容以 "-,-" 分隔
	/**
	 * Unlike the Integer type below, which is the group type, this is a string of per-image types
	 * such as png or svg.
	 */
	private String iconType;			//上传时多个图片类型以 "@#" 分隔
	private Integer isDefault;
	private Integer type;				//纹理组类型，对应 iconType

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIconType() {
		return iconType;
	}

	public void setIconType(String iconType) {
		this.iconType = iconType;
	}

	public Integer getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Integer isDefault) {
		this.isDefault = isDefault;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}
}
