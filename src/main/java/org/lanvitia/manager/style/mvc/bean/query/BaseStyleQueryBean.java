/*
 * Filter, sort and paging criteria for style queries; the template list reads only keyWord,
 * pageIndex and rows from it. Every filter is a nullable boxed value, and pageIndex and rows
 * default to 0 and 10.
 */
package org.lanvitia.manager.style.mvc.bean.query;

/**
 * 样式查询条件
 */
public class BaseStyleQueryBean {

	private String id;
	private String belongService;		//所属地图服务名称
	private String serviceId;			//所属地图服务id，给出时取代 belongService
	private String styleId;
	private String keyWord;				//匹配 styleId 或名称
	private Integer isPublic;
	private Integer status;
	private Integer source;
	private Integer templateType;
	private Integer sortType;			//0：按创建时间 1：按名称
	/**
	 * The template list passes this to PageRequest.of as a zero-based page number, so pageIndex 2
	 * with rows 10 returns items 21 to 30. A negative pageIndex or a rows value below 1 makes
	 * PageRequest.of throw IllegalArgumentException, and a null fails when unboxed.
	 */
	private Integer pageIndex = 0;
	private Integer rows = 10;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBelongService() {
		return belongService;
	}

	public void setBelongService(String belongService) {
		this.belongService = belongService;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getStyleId() {
		return styleId;
	}

	public void setStyleId(String styleId) {
		this.styleId = styleId;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public Integer getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(Integer isPublic) {
		this.isPublic = isPublic;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getSource() {
		return source;
	}

	public void setSource(Integer source) {
		this.source = source;
	}

	public Integer getTemplateType() {
		return templateType;
	}

	public void setTemplateType(Integer templateType) {
		this.templateType = templateType;
	}

	public Integer getSortType() {
		return sortType;
	}

	public void setSortType(Integer sortType) {
		this.sortType = sortType;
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
