package org.lanvitia.manager.style.mvc.service;

import org.springframework.data.domain.Page;
import org.lanvitia.manager.style.mvc.bean.query.BaseStyleQueryBean;
import org.lanvitia.manager.style.mvc.dto.StyleTemplateEntity;

/**
 * 样式模板服务
 */
public interface IStyleTemplateService {

    /**
     * 保存样式模板
     */
    void saveStyleTemplate();

    /**
     * 列举所有模板样式
     *
     * @param filter 查询条件
     * @return 样式列表, 不包括内容
     */
    Page<StyleTemplateEntity> list(BaseStyleQueryBean filter);

    /**
     * 通过ID获得一个样式记录
     *
     * @param id 样式 id
     * @return 结果
     */
    StyleTemplateEntity getStyleTemplateById(String id);

}
