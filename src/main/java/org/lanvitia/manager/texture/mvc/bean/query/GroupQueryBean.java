/*
 * Carries the filters and paging of a texture-group search as a mutable bean: id, type, default
 * flag, source and keyword narrow the result, while pageIndex and rows pick the page.
 */
package org.lanvitia.manager.texture.mvc.bean.query;

/**
 * 纹理组查询条件
 */
public class GroupQueryBean {

	private String id;
	private Integer type;				//纹理组类型，对应 iconType
	private Integer isDefault;
	private Integer source;
	private String keyWord;
	/**
	 * Paging defaults to index 0 with 10 rows when a request leaves these unset; a null passed to
	 * either setter replaces the default.
	 */
	private Integer pageIndex = 0;
	private Integer rows = 10;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Integer isDefault) {
		this.isDefault = isDefault;
	}

	public Integer getSource() {
		return source;
	}

	public void setSource(Integer source) {
		this.source = source;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public Integer getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(Integer pageIndex) {
		this.pageIndex = pageIndex;
	}

	public Integer getRows() {
		return rows;
	}

	public void setRows(Integer rows) {
		this.rows = rows;
	}
}
