/*
 * Serves style thumbnails under /style/thumb in two forms: thumb.do streams the raw image bytes
 * from IThumbStyleService straight into the servlet response, while generate.do returns a base64
 * string wrapped in a BaseResponse. Both hand all rendering to the injected service and turn any
 * exception into a logged failure response instead of letting it propagate.
 */
package org.lanvitia.manager.style.mvc.action;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.lanvitia.manager.base.response.BaseResponse;
import org.lanvitia.manager.base.response.PostAndGetMapping;
import org.lanvitia.manager.style.mvc.bean.query.BaseStyleQueryBean;
import org.lanvitia.manager.style.mvc.service.IThumbStyleService;

/**
 * 样式缩略图相关的 action
 */
@RestController
@RequestMapping("/style/thumb")
public class StyleThumbAction {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    IThumbStyleService thumbStyleService;

    /**
     * 输出样式的缩略图
     *
     * @param request 请求
     * @param response 响应
     * @param filter 样式的查询条件
     */
    @PostAndGetMapping(value = "/thumb.do", produces = "text/plain;charset=UTF-8")
    public void thumb(HttpServletRequest request, HttpServletResponse response, BaseStyleQueryBean filter) {
        try {
            // The whole byte array is obtained before the output stream is opened, so a failure
            // inside the service happens before anything is written and fileFailure can still
            // report it.
            byte[] thumb = thumbStyleService.thumb(filter);
            OutputStream out = response.getOutputStream();
            out.write(thumb);
            out.flush();
            out.close();
        } catch (Exception ex) {
            logger.error("获取缩略图失败", ex);
            BaseResponse.fileFailure(response, ex.getMessage());
        }
    }

    /**
     * 通过业务条件生成缩略图的 base64 码
     *
     * @param filter 查询条件
     * @param center 缩略图的中心点
     * @param level 缩略图的级别
     * @param isProject 是否在工程目录下
     * @return 生成结果
     */
    @GetMapping("/generate.do")
    public BaseResponse getThumb(BaseStyleQueryBean filter, String center, Integer level, @RequestParam(defaultValue = "false") Boolean isProject) {
        try {
            // isProject defaults to false when the request omits it, while center and level are
            // passed on as received and may be null.
            String thumb = thumbStyleService.getThumb(filter, center, level, isProject);
            return BaseResponse.success("生成成功", thumb);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return BaseResponse.failure(ex.getMessage());
        }
    }

}
