/*
 * Full JPA mapping of one style row. It adds the compressed content, a thumbnail and the texture
 * id list to the columns it shares with SimpleStyleEntity. simple() copies the shared fields into
 * a new SimpleStyleEntity for list output. It copies references, so both objects share the same
 * Date instances.
 */
package org.lanvitia.manager.style.mvc.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 样式
 */
@Entity
@Table(name = "tb_style", schema = "public")
public class TbStyleEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;		//样式名称
	private String styleId;		//样式ID，同一服务内唯一
	private String belongService;		//所属地图服务名称
	private String userid;
	private Date createtime;
	private Date updatetime;
	private String center;		//中心点 WKT，如 POINT(116.4 39.9)
	private Integer zoom;		//缩放级别
	private Integer isPublic;		//是否公开
	private Integer status;
	private Integer source;		//来源
	private Integer templateType;		//模板类型
	private byte[] stylecontent;		//样式内容，gzip 压缩的 JSON
	private String thumb;		//缩略图，base64 data URI
	private String textures;		//用到的纹理id，以逗号分隔

	/**
	 * With the annotations on getters, Hibernate uses property access through these methods.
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

	@Column(name = "f_style_id")
	public String getStyleId() {
		return styleId;
	}

	public void setStyleId(String styleId) {
		this.styleId = styleId;
	}

	@Column(name = "f_belong_service")
	public String getBelongService() {
		return belongService;
	}

	public void setBelongService(String belongService) {
		this.belongService = belongService;
	}

	@Column(name = "f_userid")
	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * Written to JSON in GMT+8 as yyyy-MM-dd HH:mm:ss, so an instant at 16:00 UTC shows as 00:00
	 * of the next day.
	 */
	@JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
	@Column(name = "f_createtime")
	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	@JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
	@Column(name = "f_updatetime")
	public Date getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(Date updatetime) {
		this.updatetime = updatetime;
	}

	@Column(name = "f_center")
	public String getCenter() {
		return center;
	}

	public void setCenter(String center) {
		this.center = center;
	}

	@Column(name = "f_zoom")
	public Integer getZoom() {
		return zoom;
	}

	public void setZoom(Integer zoom) {
		this.zoom = zoom;
	}

	@Column(name = "f_is_public")
	public Integer getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(Integer isPublic) {
		this.isPublic = isPublic;
	}

	@Column(name = "f_status")
	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	@Column(name = "f_source")
	public Integer getSource() {
		return source;
	}

	public void setSource(Integer source) {
		this.source = source;
	}

	@Column(name = "f_template_type")
	public Integer getTemplateType() {
		return templateType;
	}

	public void setTemplateType(Integer templateType) {
		this.templateType = templateType;
	}

	@Column(name = "f_stylecontent")
	public byte[] getStylecontent() {
		return stylecontent;
	}

	public void setStylecontent(byte[] stylecontent) {
		this.stylecontent = stylecontent;
	}

	@Column(name = "f_thumb")
	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	@Column(name = "f_textures")
	public String getTextures() {
		return textures;
	}

	public void setTextures(String textures) {
		this.textures = textures;
	}

	/**
	 * 不含样式内容、缩略图和纹理的精简副本
	 */
	public SimpleStyleEntity simple() {
		// Builds a new object on every call; changing it does not change this entity, though both
		// point at the same Date objects.
		SimpleStyleEntity simple = new SimpleStyleEntity();
		simple.setId(id);
		simple.setName(name);
		simple.setStyleId(styleId);
		simple.setBelongService(belongService);
		simple.setUserid(userid);
		simple.setCreatetime(createtime);
		simple.setUpdatetime(updatetime);
		simple.setCenter(center);
		simple.setZoom(zoom);
		simple.setIsPublic(isPublic);
		simple.setStatus(status);
		simple.setSource(source);
		simple.setTemplateType(templateType);
		// Nothing is null-checked, so null fields are copied through as null.
		return simple;
	}
}
