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
     * @param metaData     样式元数据
     * @param styleContent 样式内容
     * @param isUpdate     是否更新
     * @param sourceApp    来源应用
     * @param userId       用户
     * @return 保存完成后的样式
     */
    SimpleStyleEntity save(String metaData, byte[] styleContent, Boolean isUpdate, String sourceApp, String userId);

    /**
     * 保存样式
     * @param metaData 样式元数据
     * @param styleContent 样式内容
     * @param isUpdate 是否更新
     * @return 保存完成后的样式
     */
    SimpleStyleEntity save(String metaData, byte[] styleContent, Boolean isUpdate);

    /**
     * 获取样式内容
     *
     * @param belongService 样式所属服务
     * @param styleId 样式ID
     * @return 样式载体
     */
    TbStyleEntity getStyle(String belongService, String styleId);

    /**
     * 删除样式
     *
     * @param ids 样式 id，以逗号分隔
     */
    void deleteStyle(String ids);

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
     * @param id       样式 id
     * @param isPublic 是否需要发布
     */
    void setPublic(String id, Integer isPublic);

    /**
     * 导出样式
     *
     * @param belongService 所属服务
     * @param styleId       样式ID
     * @return 样式内容
     */
    String export(String belongService, String styleId);

    /**
     * 导入样式
     *
     * @param importStyleBean 导入请求
     * @return 成功导入后的样式内容
     */
    SimpleStyleEntity importStyle(ImportStyleBean importStyleBean);

    /**
     * 导出某样式的级别与图层的统计
     *
     * @param id 样式 id
     * @return 级别与图层过滤的列表
     */
    List<LevelFilter> getFilterByStyle(String id);

    /**
     * 从 json 中解析获得样式并导入
     *
     * @param metaData 样式元数据
     * @param styleContent 样式内容 json 字符串
     * @param isUpdate 是否更新
     * @return 新的样式的信息
     */
    SimpleStyleEntity saveByJson(String metaData, String styleContent, Boolean isUpdate);

    /**
     * 通过 ID 删除
     * @param styleId 样式的ID
     * @param belongService 服务名称
     */
    void deleteByStyleIdAndService(String styleId, String belongService);

    /**
     * 导出样式
     *
     * @param belongService 所属服务
     * @param styleId 样式ID
     * @param id 样式 id
     * @return 导出的文件
     */
    File export(String belongService, String styleId, Long id) throws IOException;

    /**
     * 导出样式
     *
     * @param belongService 所属服务
     * @param styleId 样式ID
     * @param styleContent 要导出的样式内容，为空时导出已保存的样式
     * @return 导出的Excel文件
     * @throws Exception
     */
    File exportStyle2Excel(String belongService, String styleId, int[] styleContent) throws Exception;

    /**
     * 更新样式的模板状态
     *
     * @param styleBean 样式id及模板类型
     */
    void updateTemplateStatus(BaseStyleQueryBean styleBean);
}
