/*
 * Read-only listing of data sources under /sys/datasource. It works like the /datasource list but
 * tolerates entries whose connection content parses to null.
 */
package org.lanvitia.manager.datasource.datasource.mvc.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.lanvitia.manager.base.response.BaseResponse;
import org.lanvitia.manager.base.response.PostAndGetMapping;
import org.lanvitia.manager.datasource.datasource.mvc.bean.query.DataSourceQueryBean;
import org.lanvitia.manager.datasource.datasource.mvc.dto.TbDatasourceEntity;
import org.lanvitia.manager.datasource.datasource.mvc.service.IDataSourceService;

/**
 * 数据源前端接口
 */
@RestController
@RequestMapping("/sys/datasource")
public class SysDataSourceAction {

    @Autowired
    private IDataSourceService baseDataSourceService;

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * 数据源列表
     *
     * @param filter 过滤参数
     * @return 数据源列表
     */
    @PostAndGetMapping("/list.do")
    public BaseResponse list(DataSourceQueryBean filter) {
        try {
            // The query bean's filters and paging go straight to the service. Only the content of
            // the returned page is changed, and the paging data is left as it was.
            Page<TbDatasourceEntity> list = baseDataSourceService.list(filter);
            for (TbDatasourceEntity datasource : list.getContent()) {
                JSONObject json = JSON.parseObject(datasource.getConnectionContent());
                // When the connection content parses to null, the entity is returned unchanged
                // instead of failing the whole page on the put below.
                if (json != null) {
                    json.put("password", "");
                    datasource.setConnectionContent(json.toJSONString());
                }
            }
            return BaseResponse.success("获取成功", list);
        } catch (Exception e) {
            logger.error("获取数据源列表错误：", e);
            return BaseResponse.failure(e.getMessage());
        }
    }
}
