/*
 * REST endpoints under /styletemplate for listing style templates as a page and fetching one
 * template by id. getById decompresses the stored content, serializes the entity with formatted
 * dates, swaps the decompressed text into the JSON and writes the reply gzipped into the servlet
 * response. Errors are logged and reported through the matching failure response instead of being
 * thrown.
 */
package org.lanvitia.manager.style.mvc.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.lanvitia.manager.base.response.BaseResponse;
import org.lanvitia.manager.base.response.PostAndGetMapping;
import org.lanvitia.manager.base.utils.GzipUtils;
import org.lanvitia.manager.style.mvc.bean.query.BaseStyleQueryBean;
import org.lanvitia.manager.style.mvc.dto.StyleTemplateEntity;
import org.lanvitia.manager.style.mvc.service.IStyleTemplateService;

/**
 * 样式模版相关接口：获取样式模版列表、获取样式模版详情
 */
@RestController
@RequestMapping("/styletemplate")
public class StyleTemplateAction {

	private Logger logger = LoggerFactory.getLogger(getClass());

	@Autowired
	private IStyleTemplateService styleTemplateService;

	@PostAndGetMapping(value = "/list.do")
	public BaseResponse list(BaseStyleQueryBean filter) {
		try {
			Page<StyleTemplateEntity> styles = styleTemplateService.list(filter);
			return BaseResponse.success("获取成功", styles);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			return BaseResponse.failure(ex.getMessage());
		}
	}

	@PostAndGetMapping(value = "/getbyid.do")
	public void getById(HttpServletResponse httpResponse,String id) {
		try {
			StyleTemplateEntity style = styleTemplateService.getStyleTemplateById(id);
			// Stored content is compressed, so it is expanded to text before it reaches the reply.
			String styleContent = GzipUtils.uncompressed(style.getStylecontent());
			// Serializing and reparsing gives a mutable JSONObject whose stylecontent entry can be
			// overwritten with the decompressed text.
			String styleJson = JSON.toJSONStringWithDateFormat(style, "yyyy-MM-dd HH:mm:ss");
			//anno:解压后重新赋值待响应json对象
			JSONObject styleObj = JSON.parseObject(styleJson);
			styleObj.put("stylecontent", styleContent);
			BaseResponse.gzipSuccess(httpResponse, "获取成功", styleObj);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			// Failures go out through the gzip path as well, so clients read a gzipped body on
			// failure too.
			BaseResponse.gzipFailure(httpResponse, ex.getMessage());
		}
	}

}
