/*
 * Exposes the dictionary over HTTP under /dictionary.do. The single handler asks the injected
 * dictionary service for its data and wraps it in a success response. If the service throws, the
 * handler logs the exception and returns a failure response carrying the exception's message.
 */
package org.lanvitia.manager.base.mvc.action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.lanvitia.manager.base.mvc.service.IDictionaryService;
import org.lanvitia.manager.base.response.BaseResponse;
import org.lanvitia.manager.base.response.PostAndGetMapping;

@RestController
@RequestMapping(value = "/dictionary.do")
public class DictionaryAction {

    @Autowired
    private IDictionaryService dictionaryService;

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 获取字典
     */
    @PostAndGetMapping
    private BaseResponse getDictionary() {
        // Every exception from the service is caught here, so the caller always gets a failure
        // response. The message passed on is null when the exception carries none.
        try {
            Object object = dictionaryService.getDictionary();
            return BaseResponse.success("获取成功", object);
        } catch (Exception e) {
            logger.error("获取字典失败", e);
            return BaseResponse.failure(e.getMessage());
        }
    }

}
