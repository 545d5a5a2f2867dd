/*
 * Request body for importing one style into a map service: its name and id, the owner, a centre
 * point as x and y, and the compressed content as an int array.
 */
package org.lanvitia.manager.style.mvc.bean.query;

/**
 * 导入样式请求
 */
public class ImportStyleBean {

	private String styleName;			//样式名称
	private String styleId;
	private String belongService;		//所属地图服务名称
	private String userid;
	/**
	 * Boxed, so a request without a centre leaves x and y null rather than 0.
	 */
	private Double x;					//中心点
	private Double y;
	private int[] styleContent;			//gzip 压缩的样式内容，每个值为一个字节

	public String getStyleName() {
		return styleName;
	}

	public void setStyleName(String styleName) {
		this.styleName = styleName;
	}

	public String getStyleId() {
		return styleId;
	}

	public void setStyleId(String styleId) {
		this.styleId = styleId;
	}

	public String getBelongService() {
		return belongService;
	}

	public void setBelongService(String belongService) {
		this.belongService = belongService;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public Double getX() {
		return x;
	}

	public void setX(Double x) {
		this.x = x;
	}

	public Double getY() {
		return y;
	}

	public void setY(Double y) {
		this.y = y;
	}

	public int[] getStyleContent() {
		return styleContent;
	}

	/**
	 * Stores the caller's array by reference, so later writes to that array show through this
	 * bean.
	 */
	public void setStyleContent(int[] styleContent) {
		this.styleContent = styleContent;
	}
}
