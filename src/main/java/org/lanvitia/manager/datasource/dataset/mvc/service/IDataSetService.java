/*
 * Declares the dataset operations the controllers call: listing, validating and describing spatial
 * tables of a stored data source, reading column comments for data or vector services, and
 * migrating stored services between database types. Every method may throw, and the controllers
 * turn those exceptions into failure responses.
 */
package org.lanvitia.manager.datasource.dataset.mvc.service;

import java.util.List;
import java.util.Map;

import org.pumpkin.database.relation.database.bean.GeometryInfo;
import org.pumpkin.database.relation.database.bean.PageResult;
import org.pumpkin.database.relation.database.bean.SpatialDataSet;
import org.pumpkin.database.relation.database.bean.TableColumn;
import org.lanvitia.manager.base.constants.MigrationType;
import org.lanvitia.manager.datasource.dataset.mvc.bean.query.DataSetQueryBean;

public interface IDataSetService {

    /**
     * 获取数据集列表.
     * @param filter 过滤器
     */
    PageResult<SpatialDataSet> list(DataSetQueryBean filter) throws Exception;

    /**
     * Completes normally only when the table exists and has a spatial column; in every other case
     * it throws.
     */
    void validate(String dataSourceId, String tableName) throws Exception;

    GeometryInfo getGeomInfo(String datasourceId, String table, String geomField) throws Exception;

    /**
     * Returns the matching dataset together with its columns and its associated sequence name.
     */
    SpatialDataSet detail(String datasourceId, String tableName) throws Exception;

    /**
     * 获取当前对象下所有数据集下的注释内容：
     * 支持data数据服务
     * 支持vector地图服务
     * @param id  vector对象id或者data对象id
     * @param type  根据type判断后续类型 0 表示data，1表示vector
     * @return 字段-描述
     */
    Map<String, List<TableColumn>> getNotes(String id, Integer type) throws Exception;

    /**
     * 更新数据源.
     */
    void update(String dataSourceId, MigrationType type) throws Exception;
}
