package org.lanvitia.manager.style.mvc.service;

import java.io.IOException;

import org.lanvitia.manager.style.mvc.bean.query.BaseStyleQueryBean;

/**
 * 缩略图生成服务
 */
public interface IThumbStyleService {
    /**
     * 获取样式的缩略图
     *
     * @param filter 样式的查询请求体
     * @return 缩略图的字节数组
     */
    byte[] thumb(BaseStyleQueryBean filter) throws IOException;

    /**
     * 通过样式的查询条件，生成缩略图，返回 base64 编码
     *
     * @param filter    样式的查询条件
     * @param center    中心点
     * @param level     缩放级别
     * @param isProject 是否在工程目录下
     * @return 缩略图的 base64 编码
     */
    String getThumb(BaseStyleQueryBean filter, String center, Integer level, Boolean isProject) throws Exception;

    /**
     * 获取默认缩略图
     *
     * @return 默认缩略图
     */
    byte[] getDefaultThumb() throws IOException;
}
