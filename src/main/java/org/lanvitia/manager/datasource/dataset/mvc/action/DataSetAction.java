/*
 * Exposes dataset operations under /dataset as HTTP endpoints, each handing one call to the
 * injected IDataSetService and wrapping its result in a BaseResponse. Every handler has the same
 * shape: call the service, then return success with a fixed message and the data. On any exception
 * it logs the error and returns a failure carrying the exception's message, so service errors
 * never reach the web layer as thrown exceptions. Apart from the injected service and the logger,
 * no state is shared between requests.
 */
package org.lanvitia.manager.datasource.dataset.mvc.action;

import java.util.List;
import java.util.Map;

import org.pumpkin.database.relation.database.bean.GeometryInfo;
import org.pumpkin.database.relation.database.bean.PageResult;
import org.pumpkin.database.relation.database.bean.SpatialDataSet;
import org.pumpkin.database.relation.database.bean.TableColumn;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.lanvitia.manager.base.response.BaseResponse;
import org.lanvitia.manager.base.response.PostAndGetMapping;
import org.lanvitia.manager.datasource.dataset.mvc.bean.query.DataSetQueryBean;
import org.lanvitia.manager.datasource.dataset.mvc.service.IDataSetService;

/**
 * 数据集.
 */
@RestController
@RequestMapping("/dataset")
public class DataSetAction {


    /**
     * Does all the lookup and database work; the handlers below only add logging and response
     * wrapping.
     */
    @Autowired
    IDataSetService dataSetService;

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 获取数据集列表
     *
     * @param filter 查询参数
     */
    @PostAndGetMapping("/list.do")
    public BaseResponse list(DataSetQueryBean filter) {
        // Paging and keyword filtering come from the filter. An unknown data source id comes back
        // here as a failure response with the service's message.
        try {
            PageResult<SpatialDataSet> list = dataSetService.list(filter);
            return BaseResponse.success("获取成功", list);
        } catch (Exception e) {
            logger.error("获取数据集出错:", e);
            return BaseResponse.failure(e.getMessage());
        }
    }


    /**
     * 数据集详情
     *
     * @param datasourceId 数据源id
     * @param tableName    表名
     * @return .
     */
    @PostAndGetMapping("/detail.do")
    public BaseResponse detail(String datasourceId, String tableName) {
        // The table name may carry a schema prefix such as an Oracle user. The service strips the
        // prefix for its search but matches results on the full name as passed.
        try {
            SpatialDataSet result = dataSetService.detail(datasourceId, tableName);
            return BaseResponse.success("获取成功", result);
        } catch (Exception e) {
            logger.error("获取数据集出错:", e);
            return BaseResponse.failure(e.getMessage());
        }
    }

    /**
     * 数据表验证
     *
     * @param dataSourceId 数据源id
     * @param tableName    表名
     * @return .
     */
    @PostAndGetMapping("/validate.do")
    public BaseResponse validate(String dataSourceId, String tableName) {
        // Success means the table exists and has a spatial field.
        try {
            // The service returns nothing on success, so only the outcome matters. A missing table
            // or a table without a spatial column reaches this handler as an exception.
            dataSetService.validate(dataSourceId, tableName);
            return BaseResponse.success("验证成功");
        } catch (Exception e) {
            logger.error("数据集验证出错:", e);
            return BaseResponse.failure(e.getMessage());
        }
    }

    /**
     * 获取空间字段信息.
     *
     * @param datasourceId 数据源
     * @param tableName    表名 oracle需要包含用户名如JX.BD19GDXL
     * @param geomField    空间字段
     * @return 空间信息
     */
    @PostAndGetMapping("/geominfo.do")
    public BaseResponse getGeominfo(String datasourceId,
                                    String tableName,
                                    String geomField) {
        try {
            GeometryInfo info = dataSetService.getGeomInfo(datasourceId, tableName, geomField);
            return BaseResponse.success("获取成功", info);
        } catch (Exception e) {
            logger.error("获取空间信息失败:", e);
            return BaseResponse.failure(e.getMessage());
        }
    }

    /**
     * 获取当前对象下所有数据集下的注释内容：
     * 支持data数据服务
     * 支持vector地图服务
     *
     * @param id   vector对象id或者data对象id
     * @param type 根据type判断后续类型 0 表示data，1表示vector
     * @return 字段-描述
     */
    @PostAndGetMapping("/getNotes.do")
    public BaseResponse getNotes(String id, Integer type) {
        // Type 0 reads column comments for one data service, and type 1 for every data service of
        // a vector service. The returned map is keyed by data service name.
        try {
            Map<String, List<TableColumn>> notes = dataSetService.getNotes(id, type);
            return BaseResponse.success("获取成功", notes);
        } catch (Exception ex) {
            logger.error("获取注释信息失败:", ex);
            return BaseResponse.failure(ex.getMessage());
        }
    }


}
