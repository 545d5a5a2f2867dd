/*
 * Filters for font and font group lists: a family id, a keyword and paging. Paging defaults to
 * page index 0 with 10 rows when the request omits it.
 */
package org.lanvitia.manager.font.mvc.bean;

/**
 * 字体及字体分组查询条件
 */
public class FontQueryBean {

	private String familyId;
	private String keyword;
	private Integer pageIndex = 0;
	private Integer rows = 10;

	public String getFamilyId() {
		return familyId;
	}

	public void setFamilyId(String familyId) {
		this.familyId = familyId;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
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
