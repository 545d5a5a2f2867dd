package org.lanvitia.manager.style.mvc.service;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.springframework.data.domain.Page;
import org.lanvitia.manager.style.mvc.bean.LevelFilter;
import org.lanvitia.manager.style.mvc.bean.query.BaseStyleQueryBean;
import org.lanvitia.manager.style.mvc.bean.query.ImportStyleBean;
import org.lanvitia.manager.style.mvc.dto.SimpleStyleEntity;
import org.lanvitia.manager.style.mvc.dto.TbStyleEntity;

/**
 * 管理样式服务
 */
public interface IStyleService {

    /**
     * 保存样式
     *
     * @param styleId      样式ID
     * @param styleContent 样式内容
     * @param isPublic     是否需要发布
     * @param belongService 所属服务名称
     * @param styleTitle    样式标题
     * @return 保存完成后的样式
     */
    SimpleStyleEntity save(String styleId, byte[] styleContent, Boolean isPublic, String belongService, String styleTitle);

    /**
     * 保存样式
     * @param styleId 样式ID
     * @param styleContent 样式内容
     * @param isPublic 是否需要发布
     * @return 保存完成后的样式
     */
    SimpleStyleEntity save(String styleId, byte[] styleContent, Boolean isPublic);

    /**
     * 获取样式内容
     *
     * @param service 样式所属服务
     * @param styleId 样式ID
     * @return 样式载体
     */
    TbStyleEntity getStyle(String service, String styleId);

    /**
     * 删除样式
     *
     * @param id 样式 id
     */
    void deleteStyle(String id);

    /**
     * 列举所有样式
     *
     * @param filter 查询条件
     * @return 样式列表, 不包括内容
     */
    Page<SimpleStyleEntity> list(BaseStyleQueryBean filter);

    /**
     * 发布/取消样式
     *
     * @param belongService 所属服务
     * @param isPublic      是否需要发布
     */
    void setPublic(String belongService, Integer isPublic);

    /**
     * 导出样式
     *
     * @param center     中心点
     * @param zoom       缩放级别
     * @return 样式内容
     */
    String export(String center, String zoom);

    /**
     * 导入样式
     *
     * @param importStyleBean 导入请求
     * @return 成功导入后的样式内容
     */
    SimpleStyleEntity importStyle(ImportStyleBean importStyleBean);

    /**
     * 导出某服务的级别与图层的统计
     *
     * @param serviceName 服务名
     * @return 级别与图层过滤的列表
     */
    List<LevelFilter> getFilterByStyle(String serviceName);

    /**
     * 从 json 中解析获得样式并导入
     *
     * @param styleJson json 字符串
     * @param style style 对象 id 为该对象的ID
     * @param isPublic 是否发布
     * @return 新的样式的信息
     */
    SimpleStyleEntity saveByJson(String styleJson, String style, Boolean isPublic);

    /**
     * 通过 ID 删除
     * @param styleId 样式的ID
     * @param service 服务名称
     */
    void deleteByStyleIdAndService(String styleId, String service);

    /**
     * 导出样式
     *
     * @param filters 查询条件
     * @param queryParams 前台传来的查询条件集合
     * @param maxNum 最大导出条数
     * @return 导出的Excel文件
     */
    File export(String filters, String queryParams, Long maxNum) throws IOException;

    /**
     * 导出样式
     *
     * @param filters 查询条件
     * @param queryParams 前台传来的查询条件集合
     * @param ids 导出的id
     * @return 导出的Excel文件
     * @throws Exception
     */
    File exportStyle2Excel(String filters, String queryParams, int[] ids) throws Exception;

    /**
     * 更新样式的模板状态
     *
     * @param styleQueryBean 样式id及所属服务
     */
    void updateTemplateStatus(BaseStyleQueryBean styleQueryBean);
}
