/*
 * One row of a style export to a spreadsheet: the level, the directory names above the style, its
 * group, the style name, the directory names below it, the sub-style name, and the style node
 * itself as a fastjson JSONObject. It is a plain holder whose getters return the stored objects.
 */
package org.lanvitia.manager.style.mvc.bean.exceltool;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 样式导出 excel 时的一行
 */
public class StyleBean {

	private String level;				//级别
	private List<String> filesName;		//样式之上的目录
	private String groupName;			//分组
	private String styleName;			//样式
	private List<String> styleFilesName;	//样式之下的目录
	private String subStyleName;		//子样式
	/**
	 * The getter returns this same JSONObject, so edits made through it change the row's style
	 * node.
	 */
	private JSONObject style;			//样式节点

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public List<String> getFilesName() {
		return filesName;
	}

	public void setFilesName(List<String> filesName) {
		this.filesName = filesName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getStyleName() {
		return styleName;
	}

	public void setStyleName(String styleName) {
		this.styleName = styleName;
	}

	public List<String> getStyleFilesName() {
		return styleFilesName;
	}

	public void setStyleFilesName(List<String> styleFilesName) {
		this.styleFilesName = styleFilesName;
	}

	public String getSubStyleName() {
		return subStyleName;
	}

	public void setSubStyleName(String subStyleName) {
		this.subStyleName = subStyleName;
	}

	public JSONObject getStyle() {
		return style;
	}

	public void setStyle(JSONObject style) {
		this.style = style;
	}
}
