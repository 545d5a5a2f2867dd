/*
 * Implements the dataset service by looking up a stored data source record and turning its JSON
 * connection content into a JDBC connection through DataSourceManager. That connection is handed
 * to RelationSpatialDao for table, column, geometry and sequence queries. Most methods start with
 * getConnection, which fails with a business error when the data source id is unknown. MongoDB
 * sources bypass JDBC and list their layers through MongoUtils, while FGDB and SHP sources first
 * reset their connection on the map server. getNotes and oracle2pg also read data service records;
 * the migration rewrites those records and refreshes the engine cache through IDataServiceService.
 */
package org.lanvitia.manager.datasource.dataset.mvc.service.impl;

import com.alibaba.fastjson.JSON;
import com.northpool.service.config.data_source.IDataSourceInService;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.pumpkin.database.relation.database.bean.GeometryInfo;
import org.pumpkin.database.relation.database.bean.PageResult;
import org.pumpkin.database.relation.database.bean.SpatialDataSet;
import org.pumpkin.database.relation.database.bean.TableColumn;
import org.pumpkin.database.relation.database.dao.RelationSpatialDao;
import org.pumpkin.database.relation.database.datasource.manager.DataSourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.lanvitia.manager.base.constants.MigrationType;
import org.lanvitia.manager.base.exception.BusinessException;
import org.lanvitia.manager.config.MapServerClient;
import org.lanvitia.manager.datasource.dataset.mvc.bean.query.DataSetQueryBean;
import org.lanvitia.manager.datasource.dataset.mvc.service.IDataSetService;
import org.lanvitia.manager.datasource.dataset.mvc.utils.Oracle2PgUtil;
import org.lanvitia.manager.datasource.datasource.mvc.bean.DataSourceType;
import org.lanvitia.manager.datasource.datasource.mvc.bean.query.DataSourceAccessBean;
import org.lanvitia.manager.datasource.datasource.mvc.dao.TbDataSourceDao;
import org.lanvitia.manager.datasource.datasource.mvc.dto.TbDatasourceEntity;
import org.lanvitia.manager.datasource.datasource.mvc.utils.MongoUtils;
import org.lanvitia.manager.service.data.mvc.dao.TbDataServiceDao;
import org.lanvitia.manager.service.data.mvc.dto.TbDataServiceEntity;
import org.lanvitia.manager.service.data.mvc.service.IDataServiceService;
import org.lanvitia.manager.service.vector.mvc.dao.TbVectorServiceDao;
import org.lanvitia.manager.service.vector.mvc.dto.TbVectorServiceEntity;

@Service
@Transactional
public class DataSetServiceImpl implements IDataSetService {

    Logger log = LoggerFactory.getLogger(getClass());

    //根据type来执行逻辑
    public static final Integer SERVICE_DATA = 0;
    /**
     * These are compared with getNotes' type argument using equals, so any Integer with the same
     * value matches whatever its instance.
     */
    public static final Integer SERVICE_VECTOR = 1;

    @Autowired
    private TbDataSourceDao datasourceDao;
    @Autowired
    private MapServerClient msClient;
    @Autowired
    private TbDataServiceDao dataServiceDao;
    @Autowired
    private TbVectorServiceDao vectorDao;

    @Autowired
    public IDataServiceService dataServiceService;

    @Override
    public PageResult<SpatialDataSet> list(DataSetQueryBean filter) throws Exception {
        // getConnection looks the record up again below. This first lookup is needed only to
        // branch on the source type.
        Optional<TbDatasourceEntity> optional = datasourceDao.findById(filter.getDataSourceId());
        if (!optional.isPresent()) {
            throw new BusinessException("数据源不存在");
        }
        TbDatasourceEntity datasource = optional.get();
        if (DataSourceType.MONGODB.getCode() == datasource.getType()) {
            List<SpatialDataSet> result = MongoUtils.getLayers(datasource);
            // MongoDB layers are not paged. The total equals the number of layers returned, and
            // the filter's page, row count and keyword are not applied.
            return new PageResult<SpatialDataSet>((long) result.size(), result);
        }
        /**
         * 如果是FGDB和Shp数据源，先重置地图服务端的连接
         */
        if (DataSourceType.FGDB.getCode() == datasource.getType()
                || DataSourceType.SHP.getCode() == datasource.getType()) {
            // The map server's handle for this source id is reset before the query. Apart from
            // that reset, the table query is the same as for other source types.
            IDataSourceInService dataSourceInService = msClient.getClient().getDataSourcesManager().get(datasource.getId());
            dataSourceInService.resetConnection();
            RelationSpatialDao dao = getConnection(filter.getDataSourceId());
            return dao.getSpatialTableWithColumns(filter.getPageIndex(), filter.getRows(), filter.getKeyWord());
        }

        // For relational sources, the page index, row count and keyword go straight to the DAO,
        // which returns the matching spatial tables with their columns.
        RelationSpatialDao dao = getConnection(filter.getDataSourceId());
        return dao.getSpatialTableWithColumns(filter.getPageIndex(), filter.getRows(), filter.getKeyWord());
    }


    /**
     * 此接口用于校验是否能在对应数据集中发现空间字段
     *
     * @param dataSourceId 数据源id
     * @param tableName    表名
     */
    @Override
    public void validate(String dataSourceId, String tableName) throws Exception {
        RelationSpatialDao dao = getConnection(dataSourceId);
        if (!dao.exists(tableName)) {
            throw new BusinessException(tableName + "不存在");
        }
        // Searches with the table name as the keyword on the first page of up to 999 rows. Any
        // returned dataset counts as success.
        PageResult<SpatialDataSet> pageResult = dao.getSpatialTable(0, 999, tableName);
        List<SpatialDataSet> results = pageResult.getData();
        if (results != null && !results.isEmpty()) {
            return;
        }
        throw new BusinessException(tableName + "不包含空间字段");
    }

    /**
     * Shared by list, validate, detail and getNotes. It looks up the record, parses
     * connectionContent into user, password and address, and puts the JDBC prefix for the source
     * type in front of the address to form the URL.
     */
    private RelationSpatialDao getConnection(String dataSourceId) throws Exception {
        Optional<TbDatasourceEntity> optional = datasourceDao.findById(dataSourceId);
        if (!optional.isPresent()) {
            throw new BusinessException("数据源不存在");
        }
        TbDatasourceEntity datasource = optional.get();
        DataSourceAccessBean access = JSON.parseObject(datasource.getConnectionContent(), DataSourceAccessBean.class);
        String url = DataSourceType.getPrefix(datasource.getType()) + access.getAddress();
        Connection conn = DataSourceManager.getConnection(url, access.getUser(), access.getPassword());
        return RelationSpatialDao.getInstance(conn);
    }

    @Override
    public GeometryInfo getGeomInfo(String datasourceId, String table, String geomField) throws Exception {
        Optional<TbDatasourceEntity> optional = datasourceDao.findById(datasourceId);
        if (!optional.isPresent()) {
            throw new BusinessException("数据源不存在");
        }
        TbDatasourceEntity datasource = optional.get();
        DataSourceAccessBean access = JSON.parseObject(datasource.getConnectionContent(), DataSourceAccessBean.class);
        String url = DataSourceType.getPrefix(datasource.getType()) + access.getAddress();
        Connection conn = DataSourceManager.getConnection(url, access.getUser(), access.getPassword());
        RelationSpatialDao dao = RelationSpatialDao.getInstance(conn);
        // Unlike getConnection, this path checks for a null DAO and reports it as a connection
        // error.
        if (dao == null) {
            throw new BusinessException("数据库连接异常");
        }
        return dao.getGeometryInfo(table, geomField);
    }


    //此方法中，根据type的类型来判断是调用data服务还是vector服务
    @Override
    public Map<String, List<TableColumn>> getNotes(String id, Integer type) throws Exception {
        // Entries are keyed by data service name, so a later service with the same name replaces
        // the earlier entry. A type other than 0 or 1 returns this map empty.
        Map<String, List<TableColumn>> fieldsWithCommit = new HashMap<>();

        if (type.equals(SERVICE_DATA)) {
            //通过id获取到数据服务对象
            TbDataServiceEntity serviceEntity = dataServiceDao.findById(id).orElse(null);
            if (serviceEntity == null) {
                throw new BusinessException("当前数据服务不存在");
            }
            //通过数据源id获取到数据层对象，然后获取表的所有字段注释

            RelationSpatialDao dao = getConnection(serviceEntity.getDataSourceId());
            List<TableColumn> comment = dao.getFieldsWithCommit(serviceEntity.getTableName());
            fieldsWithCommit.put(serviceEntity.getName(), comment);

        } else if (type.equals(SERVICE_VECTOR)) {
            //通过id获取到地图服务之后，根据当前对象里面归属有多个数据，需要查询所有数据，来获取注释
            TbVectorServiceEntity vectorServiceEntity = vectorDao.findById(id).orElse(null);
            if (vectorServiceEntity == null) {
                throw new BusinessException("当前地图服务不存在");
            }
            // Each listed id is resolved on its own. Ids with no matching record are skipped,
            // while a connection or query error on any one of them aborts the whole call.
            String[] dataServiceIds = vectorServiceEntity.getDataServiceIds();
            //地图服务中有多个数据服务
            for (String dataServiceId : dataServiceIds) {
                TbDataServiceEntity serviceEntity = dataServiceDao.findById(dataServiceId).orElse(null);
                if (serviceEntity == null) {
                    continue;
                }
                //按数据服务的表名查询所有字段注释
                RelationSpatialDao dao = getConnection(serviceEntity.getDataSourceId());
                List<TableColumn> comment = dao.getFieldsWithCommit(serviceEntity.getTableName());
                fieldsWithCommit.put(serviceEntity.getName(), comment);
            }
        }
        return fieldsWithCommit;
    }

    @Override
    public void update(String dataSourceId, MigrationType type) throws Exception {
        // A missing data source throws a plain Exception here rather than a BusinessException.
        TbDatasourceEntity datasource = this.datasourceDao.findById(dataSourceId).orElseThrow(() -> new Exception("数据源不存在"));
        if (type.equals(MigrationType.Oracle2Pg)) {
            this.oracle2pg(datasource);
            return;
        }
        // Only Oracle2Pg is handled; any other migration type fails after the data source check.
        throw new RuntimeException("暂不支持的数据源类型迁移");
    }

    @Override
    public SpatialDataSet detail(String datasourceId, String tableName) throws Exception {
        // One schema prefix is stripped for the keyword search, so JX.BD19GDXL becomes BD19GDXL.
        // With more than one dot, only the second segment is kept: a.b.c becomes b.
        RelationSpatialDao dao = getConnection(datasourceId);
        //去掉表名中的前缀
        String singleTableName = tableName.contains(".") ? tableName.split("\\.")[1] : tableName;
        // Only the first 999 hits of the keyword search are checked; a table beyond them is
        // reported as not found.
        PageResult<SpatialDataSet> spatialTable = dao.getSpatialTableWithColumns(0, 999, singleTableName);
        for (SpatialDataSet item : spatialTable.getData()) {
            // Matching uses the original tableName, so a dataset is found only when its name
            // equals the name as passed, prefix included, for example JX.BD19GDXL.
            if (item.getName().equals(tableName)) {
                /**
                 * 获取当前数据集关联的序列
                 */
                item.setSequenceName(dao.getSequenceNameForTable(singleTableName));
                return item;
            }
        }
        throw new BusinessException("未找到数据集\"" + tableName + "\"");
    }

    /**
     * oracle到pg的历史服务迁移.
     */
    private void oracle2pg(TbDatasourceEntity datasource) throws Exception {
        // Each data service stored for this source has its field list, geometry field and table
        // name rewritten through Oracle2PgUtil. The record is then saved and the engine cache
        // refreshed.
        List<TbDataServiceEntity> dataServiceEntities = this.dataServiceDao.findByDataSourceId(datasource.getId());
        for (int i = 0; i < dataServiceEntities.size(); i++) {
            TbDataServiceEntity dataService = dataServiceEntities.get(i);
            String[] fields = Oracle2PgUtil.updateFields(dataService.getFields());
            String geomField = Oracle2PgUtil.updateField(dataService.getGeometryField());
            String tableName = Oracle2PgUtil.updateDataSetName(dataService.getTableName());
            dataService.setFields(fields);
            dataService.setTableName(tableName);
            dataService.setGeometryField(geomField);
            // An exception from the save or the cache refresh is logged, and the loop moves on to
            // the next service instead of stopping.
            try {
                this.dataServiceDao.save(dataService);
                this.dataServiceService.updateEngineCache(dataService);
                this.log.info("迁移数据服务： {}", dataService.getName());
            } catch (Exception ex) {
                this.log.error("迁移数据服务失败： {}, 错误日志：{}", dataService.getName(), ex.getMessage());
            }
        }

    }
}
