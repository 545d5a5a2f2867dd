package org.lanvitia.manager.datasource.datasource.mvc.service;

import org.springframework.data.domain.Page;
import org.lanvitia.manager.datasource.datasource.mvc.bean.query.DataSourceQueryBean;
import org.lanvitia.manager.datasource.datasource.mvc.dto.TbDatasourceEntity;

/**
 * 数据源服务接口
 */
public interface IDataSourceService {
    /**
     * 分页查询
     */
    public Page<TbDatasourceEntity> list(DataSourceQueryBean filter);
    /**
     * 保存数据源
     * 
     * @param datasource        数据源对象
     * @param changeUserAndPwd  是否修改账号密码，为否时沿用已保存的账号密码
     * @return
     * @throws Exception
     */
    public TbDatasourceEntity save(TbDatasourceEntity datasource, Boolean changeUserAndPwd) throws Exception;
    /**
     * 删除数据源
     */
    public void delete(String ids);
    /**
     * 校验数据源可用性
     */
    public void validate(String json, Integer code) throws Exception;
    /**
     * 数据库巡检
     */
    public void checkup();
    /**
     * 添加数据库检查job 每15分钟
     */
    public void initDataSourceCheckJob(); 
}
