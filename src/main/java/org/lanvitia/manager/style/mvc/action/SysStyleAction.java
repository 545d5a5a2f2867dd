/*
 * Exposes the paged style listing at /sys/style/list.do. It passes the bound query bean to
 * IStyleService and wraps the resulting Page of SimpleStyleEntity, which are styles without their
 * content, in a success response.
 */
package org.lanvitia.manager.style.mvc.action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.lanvitia.manager.base.response.BaseResponse;
import org.lanvitia.manager.base.response.PostAndGetMapping;
import org.lanvitia.manager.style.mvc.bean.query.BaseStyleQueryBean;
import org.lanvitia.manager.style.mvc.dto.SimpleStyleEntity;
import org.lanvitia.manager.style.mvc.service.IStyleService;

/**
 * 系统样式相关的 action
 */
@RestController
@RequestMapping("/sys/style")
public class SysStyleAction {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private IStyleService styleService;

    /**
     * 列出样式
     *
     * @param filter 样式的查询条件
     */
    @PostAndGetMapping("/list.do")
    public BaseResponse list(BaseStyleQueryBean filter) {
        try {
            Page<SimpleStyleEntity> styles = styleService.list(filter);
            return BaseResponse.success("获取成功", styles);
        } catch (Exception ex) {
            // The full stack trace is logged, but only the exception message goes back, as a
            // failure body instead of an HTTP error.
            logger.error(ex.getMessage(), ex);
            return BaseResponse.failure(ex.getMessage());
        }
    }

}
