/*
 * REST endpoints for styles under both /style and /sync/style that pass requests to IStyleService
 * and wrap results in BaseResponse. Each handler catches any exception, logs it and answers with a
 * failure carrying the exception message. Style content travels compressed: save hands raw bytes
 * to the service, while getStyle decompresses the stored content, puts the text into the JSON body
 * and sends the whole reply gzipped. Excel export returns only a file name, and downloadExcel
 * serves a file of that name from the JVM temp directory after rejecting names with a path
 * separator.
 */
package org.lanvitia.manager.style.mvc.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.lanvitia.manager.auth.mvc.utils.LoginUtils;
import org.lanvitia.manager.base.aop.OpLog;
import org.lanvitia.manager.base.exception.BusinessException;
import org.lanvitia.manager.base.response.BaseResponse;
import org.lanvitia.manager.base.response.PostAndGetMapping;
import org.lanvitia.manager.base.utils.GzipUtils;
import org.lanvitia.manager.log.mvc.bean.OpTypeEnum;
import org.lanvitia.manager.style.mvc.bean.LevelFilter;
import org.lanvitia.manager.style.mvc.bean.query.BaseStyleQueryBean;
import org.lanvitia.manager.style.mvc.bean.query.ImportStyleBean;
import org.lanvitia.manager.style.mvc.dto.SimpleStyleEntity;
import org.lanvitia.manager.style.mvc.dto.TbStyleEntity;
import org.lanvitia.manager.style.mvc.service.IStyleService;

/**
 * 样式相关接口
 **/
@RestController
@RequestMapping({ "/style", "/sync/style" })
public class StyleAction {

	private Logger logger = LoggerFactory.getLogger(getClass());

	@Autowired
	private IStyleService styleService;

	/**
	 * 保存样式
	 * @param meteData    	样式元数据
	 * @param styleContent	样式内容字节流
	 * @param isUpdate		是否更新
	 * @param sourceApp 	来源应用
	 * @param userId 		用户
	 * @return
	 */
	@PostMapping(value = "/save.do")
	@OpLog(name = "地图服务", detail = "新增地图服务：{0} ", opType = OpTypeEnum.VECTOR_ADD_SERVICE)
	public BaseResponse save(String meteData, @RequestParam("styleContent") int[] styleContent, Boolean isUpdate,
			String sourceApp, String userId) {
		try {
			// Each int is narrowed to a byte, keeping its low 8 bits, so 200 becomes -56 and 256
			// becomes 0; clients may send signed or unsigned byte values and get the same bytes.
			byte[] dataArr = new byte[styleContent.length];
			for (int i = 0; i < styleContent.length; i++) {
				dataArr[i] = (byte) styleContent[i];
			}

			SimpleStyleEntity style = null;
			// With a blank sourceApp the shorter overload is used and userId is ignored.
			if (StringUtils.isNotBlank(sourceApp)) {
				style = styleService.save(meteData, dataArr, isUpdate, sourceApp, userId);
			} else {
				style = styleService.save(meteData, dataArr, isUpdate);
			}
			return BaseResponse.success("保存成功", style);
		} catch (Exception ex) {
			logger.error("样式保存失败：", ex);
			return BaseResponse.failure(ex.getMessage());
		}
	}
	
    /**
     * 接收JSON字段参数的样式保存
     * @param meteData
     * @param styleContent
     * @param isUpdate
     * @return
     */
	@PostMapping(value = "/savebyjson.do")
	public BaseResponse save(String meteData, String styleContent, Boolean isUpdate) {
		try {
			// This overload takes styleContent as a string and leaves parsing to the service,
			// instead of the int array the other save receives.
			SimpleStyleEntity style = styleService.saveByJson(meteData, styleContent, isUpdate);
			return BaseResponse.success("保存成功", style);
		} catch (Exception ex) {
			logger.error("样式保存失败：", ex);
			return BaseResponse.failure(ex.getMessage());
		}
	}

	/**
	 * 获取样式，以gzip响应
	 * @param belongService 地图服务名称
	 * @param styleId       样式ID 
	 */
	@PostAndGetMapping(value = "/getStyle.do")
	public void getStyle(HttpServletResponse httpResponse, @RequestParam(required = true) String belongService,
			String styleId) {

		try {
			TbStyleEntity style = styleService.getStyle(belongService, styleId);
			// The stored content is compressed, so it is decompressed to text before it goes into
			// the reply.
			String styleContent = GzipUtils.uncompressed(style.getStylecontent());
			// The entity is serialized with formatted dates and parsed back into a JSONObject so
			// that its stylecontent value can be replaced by the decompressed text.
			String styleJson = JSON.toJSONStringWithDateFormat(style, "yyyy-MM-dd HH:mm:ss");
		
			//anno:解压后重新赋值给json对象
			JSONObject styleObj = JSON.parseObject(styleJson);
			styleObj.put("stylecontent", styleContent);
			// The reply is written into httpResponse rather than returned, and a failure below
			// goes out the same way through gzipFailure.
			BaseResponse.gzipSuccess(httpResponse, "获取成功", styleObj);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			BaseResponse.gzipFailure(httpResponse, ex.getMessage());
		}
	}

	@PostMapping(value = "/delete.do")
	public BaseResponse deleteStyle(String ids, String styleId, String belongService) {
		try {
			// A non-empty ids takes precedence; styleId and belongService are used only when ids
			// is empty, and both must then be present or the BusinessException becomes a failure
			// reply.
			if (StringUtils.isNotEmpty(ids)) {
				styleService.deleteStyle(ids);
			} else {
				if (StringUtils.isNotEmpty(styleId) && StringUtils.isNotEmpty(belongService)) {
					styleService.deleteByStyleIdAndService(styleId, belongService);
				} else {
					throw new BusinessException("缺少必要参数");
				}
			}
			return BaseResponse.success("删除成功");
		} catch (Exception ex) {
			logger.error("删除样式出错", ex);
			return BaseResponse.failure(ex.getMessage());
		}
	}

	@PostAndGetMapping(value = "/list.do")
	public BaseResponse list(BaseStyleQueryBean filter) {
		try {
			Page<SimpleStyleEntity> styles = styleService.list(filter);
			return BaseResponse.success("获取成功", styles);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			return BaseResponse.failure(ex.getMessage());
		}
	}

	@PostMapping("/public.do")
	public BaseResponse setPublic(String id, Integer isPublic) {
		try {
			styleService.setPublic(id, isPublic);
			return BaseResponse.success("设置成功");
		} catch (Exception ex) {
			logger.error("公开样式出错", ex);
			return BaseResponse.failure(ex.getMessage());
		}
	}
	
	/**
	 * 导出样式
	 * @param response
	 * @param belongService
	 * @param styleId
	 */
	@GetMapping("/export.do")
	public void exportStyle(HttpServletResponse response, String belongService, String styleId) {
		try {
			// String concatenation turns a null parameter into the text null, so missing
			// parameters give a name like null_null.json.
			String fileName = (belongService + "_" + styleId + ".json");

			LoginUtils.getLoginUser().getId();
			String style = styleService.export(belongService, styleId);
			BaseResponse.fileSuccess(response, style, fileName);
		} catch (Exception ex) {
			logger.error("导出样式失败:", ex);
			BaseResponse.fileFailure(response, ex.getMessage());
		}

	}
	
	/**
	 * 导入样式文件
	 * @param bean
	 * @return
	 */
	@PostMapping("/import.do")
	public BaseResponse importStyle(ImportStyleBean bean) {
		try {
			// The logged-in user's id overwrites any userid the request bound into the bean.
			String userid = LoginUtils.getLoginUser().getId();
			bean.setUserid(userid);
			SimpleStyleEntity style = styleService.importStyle(bean);
			return BaseResponse.success("导入成功", style);
		} catch (Exception ex) {
			logger.error("导入样式失败:", ex);
			return BaseResponse.failure(ex.getMessage());
		}
	}

	/**
	 * 解析过滤条件
	 * 
	 * @param id
	 * @return
	 */
	@PostMapping("/filter.do")
	public BaseResponse getFilterByStyle(String id) {
		try {
			List<LevelFilter> layers = styleService.getFilterByStyle(id);
			return BaseResponse.success("获取成功", layers);
		} catch (Exception ex) {
			logger.error("获取过滤条件失败:", ex);
			return BaseResponse.failure(ex.getMessage());
		}
	}

	/**
	 * 样式文件导出为excel
	 * 
	 * @param belongService 样式所属服务ID，如：world,china
	 * @param styleId       样式名称
	 * @param styleContent  要导出的样式
	 * @return 文件名
	 */
	@PostAndGetMapping("/excel/export.do")
	public BaseResponse exportStyle2Excel(String belongService, String styleId, int[] styleContent) {
		try {
			File file = styleService.exportStyle2Excel(belongService, styleId, styleContent);
			// getName drops the directory part, so the client receives only the bare file name.
			return BaseResponse.success("导出完成", file.getName());
		} catch (Exception e) {
			logger.error("样式文件转excel异常：", e);
			return BaseResponse.failure(e.getMessage());
		}
	}

	/**
	 * excel样式下载
	 * 
	 * @param name     文件名
	 * @param response
	 */
	@PostAndGetMapping("/excel/download.do")
	public void downloadExcel(String name, HttpServletResponse response) {
		try {
			// 防止路径穿越
			if (StringUtils.isEmpty(name) || name.contains(File.separator) || name.contains("/")
					|| name.contains("\\")) {
				// Rejected names get 403 with a plain text message; for example a/b.xlsx and
				// ..\b.xlsx both fail because each contains a separator.
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				response.setContentType("text/html;charset=UTF-8");
				response.getOutputStream().write("参数为空或不合法".getBytes("UTF-8"));
				response.flushBuffer();
				return;
			}
			// The file is looked up by joining java.io.tmpdir and the checked name.
			File file = new File(System.getProperty("java.io.tmpdir") + File.separator + name);
			if (file.exists()) {
				// URLEncoder encodes the name in form style for the header, so a space becomes +.
				response.setHeader("Content-Disposition",
						"attachment;filename=" + URLEncoder.encode(file.getName(), "UTF-8"));
				// try-with-resources closes the file stream even if copying fails midway.
				try (FileInputStream input = new FileInputStream(file)) {
					IOUtils.copy(input, response.getOutputStream());
				}
				response.flushBuffer();
			} else {
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				response.setContentType("text/html;charset=UTF-8");
				response.getOutputStream().write("文件不存在".getBytes("UTF-8"));
				response.flushBuffer();
			}
		} catch (Exception ex) {
			// Errors are only logged and no failure body is written, so the client sees whatever
			// status and bytes were already sent.
			logger.error("文件下载异常：", ex);
		}
	}

	/**
	 * 修改模板
	 * 
	 * @param styleBean
	 * @return
	 */
	@PostAndGetMapping(value = "/template/update.do")
	public BaseResponse updateTemplateStatus(BaseStyleQueryBean styleBean) {
		try {
			styleService.updateTemplateStatus(styleBean);
			return BaseResponse.success("修改成功!");
		} catch (Exception e) {
			logger.error("修改失败：", e);
			return BaseResponse.failure(e.getMessage());
		}
	}
}
