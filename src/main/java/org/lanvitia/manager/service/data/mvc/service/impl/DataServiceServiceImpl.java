/*
 * Manages data services from start to finish. Their records are validated and stored through JPA
 * repositories, and each one is mirrored into the map engine reached through msClient. A vector
 * service with the same id is kept next to each data service for tile cutting and styling.
 * Creation on the engine side is queued as tasks on the chain returned by
 * MapserverTransactionManager.getTaskChain, and the chain is started at once. Update paths rebuild
 * the engine object from the stored entity, keep its storage info, then drop and recreate the
 * vector service. Groups, area abilities and cut tasks are handled here too, with task bookkeeping
 * left to ITaskService.
 */
package org.lanvitia.manager.service.data.mvc.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.northpool.gis.vector_cut.screenloction.utils.GeometryUtils;
import com.northpool.resources.Constants;
import com.northpool.resources.command.QueryFilter;
import com.northpool.resources.datasource.IDataSource;
import com.northpool.resources.datasource.MongodbDataSource;
import com.northpool.resources.datatable.IField;
import com.northpool.resources.datatable.ITable;
import com.northpool.service.client.Client;
import com.northpool.service.config.data_service.DataServiceAdvancedOptions;
import com.northpool.service.config.data_service.DataServiceInvalidException;
import com.northpool.service.config.data_service.FieldsConfig;
import com.northpool.service.config.data_service.IDataService;
import com.northpool.service.config.data_source.IDataSourceInService;
import com.northpool.service.config.style.StyleJson;
import com.northpool.service.config.style.layer.AbstractLayer;
import com.northpool.service.config.style.layer.Layer;
import com.northpool.service.config.vector_service.IVectorService;
import com.northpool.service.config.vector_service.layer.LayerBean;
import com.northpool.service.manager.abstractclass.NotFoundException;
import com.northpool.service.manager.cell.ITileDataCellManager;
import com.northpool.service.manager.data_service.IDataServiceManager;
import com.northpool.service.manager.task.ITileDispatchTask;
import com.northpool.service.manager.vector_service.IVectorServiceManager;
import com.northpool.spatial.grid.Grid;
import com.northpool.tiledispatch.executor.DoubleQueueExecutor;
import com.northpool.tiledispatch.task.TileDispatchTaskManager;
import com.northpool.tiledispatch.task.group.TileDispatchTaskGroup;
import com.northpool.tiledispatch.task.task.AreaUnionCutTask;
import com.northpool.tiledispatch.task.task.FeatureTileCutTask;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.transaction.Transactional;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.pumpkin.database.relation.database.bean.GeomeryColumn;
import org.pumpkin.database.relation.database.bean.GeometryExtent;
import org.pumpkin.database.relation.database.bean.GeometryInfo;
import org.pumpkin.database.relation.database.bean.PageResult;
import org.pumpkin.database.relation.database.bean.SpatialDataSet;
import org.pumpkin.database.relation.database.bean.TableColumn;
import org.pumpkin.database.relation.database.dao.RelationSpatialDao;
import org.pumpkin.database.relation.database.datasource.manager.DataSourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.lanvitia.manager.base.aop.MapserverTransactional;
import org.lanvitia.manager.base.constants.GridUnitType;
import org.lanvitia.manager.base.constants.SpaceConstants;
import org.lanvitia.manager.base.exception.BusinessException;
import org.lanvitia.manager.base.orm.query.QuerySpecification;
import org.lanvitia.manager.base.task.MapserverTaskChain;
import org.lanvitia.manager.base.task.MapserverTransactionManager;
import org.lanvitia.manager.base.utils.GzipUtils;
import org.lanvitia.manager.config.MapServerClient;
import org.lanvitia.manager.datasource.dataset.mvc.bean.query.DataSetQueryBean;
import org.lanvitia.manager.datasource.dataset.mvc.service.IDataSetService;
import org.lanvitia.manager.datasource.datasource.mvc.bean.DataSourceType;
import org.lanvitia.manager.datasource.datasource.mvc.bean.query.DataSourceAccessBean;
import org.lanvitia.manager.datasource.datasource.mvc.dao.TbDataSourceDao;
import org.lanvitia.manager.datasource.datasource.mvc.dto.TbDatasourceEntity;
import org.lanvitia.manager.service.data.mvc.bean.grid.MsGridBean;
import org.lanvitia.manager.service.data.mvc.bean.query.DataServiceQueryBean;
import org.lanvitia.manager.service.data.mvc.bean.query.DataServiceUpdateBean;
import org.lanvitia.manager.service.data.mvc.bean.query.ServiceAbilityQueryBean;
import org.lanvitia.manager.service.data.mvc.dao.TbDataServiceDao;
import org.lanvitia.manager.service.data.mvc.dao.TbDataServiceGroupDao;
import org.lanvitia.manager.service.data.mvc.dao.TbServiceAbilityDao;
import org.lanvitia.manager.service.data.mvc.dao.VTbDataServiceDao;
import org.lanvitia.manager.service.data.mvc.dao.VTbServiceAbilityDao;
import org.lanvitia.manager.service.data.mvc.dto.TbDataServiceEntity;
import org.lanvitia.manager.service.data.mvc.dto.TbDataServiceGroupEntity;
import org.lanvitia.manager.service.data.mvc.dto.TbServiceAbilityEntity;
import org.lanvitia.manager.service.data.mvc.dto.VTbDataServiceEntity;
import org.lanvitia.manager.service.data.mvc.dto.VTbServiceAbilityEntity;
import org.lanvitia.manager.service.data.mvc.service.IDataServiceService;
import org.lanvitia.manager.service.data.mvc.service.IServiceGridService;
import org.lanvitia.manager.service.data.mvc.utils.DataServiceBeanUtils;
import org.lanvitia.manager.service.task.mvc.dto.TbCutTaskGroupEntity;
import org.lanvitia.manager.service.task.mvc.service.ITaskService;
import org.lanvitia.manager.service.update.mvc.dao.TbAutoUpdateDao;
import org.lanvitia.manager.service.update.mvc.dao.TbDataTimeLineDao;
import org.lanvitia.manager.service.update.mvc.dto.TbAutoUpdateEntity;
import org.lanvitia.manager.service.vector.mvc.bean.CutConfig;
import org.lanvitia.manager.service.vector.mvc.dao.TbVectorServiceDao;
import org.lanvitia.manager.service.vector.mvc.dto.SimpleVectorServiceEntity;
import org.lanvitia.manager.service.vector.mvc.service.IVectorServiceService;
import org.lanvitia.manager.style.mvc.dao.TbStyleDao;
import org.lanvitia.manager.style.mvc.dto.TbStyleEntity;

/**
 * 数据服务 service 层实现类
 */
@Service
@Transactional
@MapserverTransactional
public class DataServiceServiceImpl implements IDataServiceService {


    /**
     * Type names that qualify a field for the areaFields list in getFieldInfo. The lookup uses
     * Set.contains, which is case-sensitive, so a field's type must equal one of these lowercase
     * strings exactly.
     */
    private final static Set<String> TYPE_SET = Stream.of("integer", "short", "float", "long", "double", "bigdecimal").collect(Collectors.toSet());

    @Autowired
    private TbDataServiceDao dataServiceDao;

    @Autowired
    private VTbDataServiceDao vTbDataServiceDao;

    @Autowired
    private TbDataSourceDao dataSourceDao;

    @Autowired
    private TbDataServiceGroupDao groupDao;

    @Autowired
    private TbVectorServiceDao vectorServiceDao;

    /**
     * Wrapper for the map engine client; the engine calls in this class, and the queued tasks,
     * reach the engine through it.
     */
    @Autowired
    private MapServerClient msClient;

    @Autowired
    private ITaskService taskService;

    @Autowired
    private IServiceGridService gridService;

    @Autowired
    private IVectorServiceService vectorService;

    @Autowired
    private TbStyleDao tbStyleDao;

    @Autowired
    private TbDataTimeLineDao dataTimeLineDao;

    @Autowired
    private TbAutoUpdateDao updateDao;

    @Autowired
    private IDataSetService dataSetService;

    @Autowired
    private TbServiceAbilityDao serviceAbilityDao;

    @Autowired
    private VTbServiceAbilityDao vServiceAbilityDao;

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Builds a filter string for QuerySpecification from whichever query fields are set, joining
     * conditions with ';', and pages the view newest first. With a user id the rows are limited to
     * that user; otherwise only rows whose sourceApp is null are returned, so at least one
     * condition is always present. pageIndex goes to PageRequest.of, which counts pages from zero.
     */
    @Override
    public Page<VTbDataServiceEntity> list(DataServiceQueryBean filter) {
        String ids = filter.getIds();
        String type = filter.getGeometryType();
        Integer rows = filter.getRows();
        Integer pageIndex = filter.getPageIndex();
        String keyWord = filter.getKeyWord();
        String groupId = filter.getGroupId();
        String gridId = filter.getGridId();
        Integer gridUnit = filter.getGridUnit();
        List<String> filterParams = new ArrayList<>();
        if( StringUtils.isNotBlank(filter.getUserId()) ){
            filterParams.add("Q_userid_S_EQ=" + filter.getUserId());
        }else{
            filterParams.add("Q_sourceApp_NULL=NULL");
        }
        if (StringUtils.isNotEmpty(ids)) {
            filterParams.add("Q_id_S_IN=" + ids);
        }
        if (type != null) {
            // The geometry type is upper-cased and wrapped in %, so "line" becomes a like-match on
            // %LINE%. That matches any stored type containing LINE, such as LINESTRING or
            // MULTILINESTRING.
            filterParams.add("Q_geometryType_S_LK=%" + StringUtils.upperCase(type) + "%");
        }
        if (StringUtils.isNotEmpty(keyWord)) {
            // The keyword is matched against both the service name and the table name; the second
            // entry uses the QOR prefix instead of Q.
            filterParams.add("Q_name_S_LK=%" + keyWord + "%");
            filterParams.add("QOR_tableName_S_LK=%" + keyWord + "%");
        }

        if (StringUtils.isNotEmpty(groupId)) {
            filterParams.add("Q_groupId_S_EQ=" + groupId);
        }

        if (StringUtils.isNotEmpty(gridId)) {
            filterParams.add("Q_gridId_S_EQ=" + gridId);
        }

        if (gridUnit != null) {
            filterParams.add("Q_gridUnit_N_EQ=" + gridUnit);
        }

        Specification specification = null;
        if (!filterParams.isEmpty()) {
            specification = new QuerySpecification(StringUtils.join(filterParams, ";"));
        }
        return vTbDataServiceDao.findAll(specification, PageRequest.of(pageIndex, rows, Sort.by(Sort.Direction.DESC, "createTime")));
    }

    /**
     * Checks the name within its group and inspects the source table over a direct JDBC connection
     * to fill geometry type, field, SRID and extent. It then saves the entity, queues engine
     * registration and adds the companion vector service. Throws BusinessException on an empty
     * name, a duplicate name in the group, an unknown data source, a failed connection, or a blank
     * or GEOMETRY type.
     */
    @Override
    public TbDataServiceEntity register(TbDataServiceEntity dataService) throws Exception {
        String serviceName = dataService.getName();
        if(StringUtils.isEmpty(serviceName)){
            throw new BusinessException("数据服务名不能为空!");
        }
        // Duplicate names are checked only within the service's group, so the same name may exist
        // in another group.
        String param = "Q_name_S_EQ=" + serviceName + ";Q_groupId_S_EQ=" + dataService.getGroupId();
        long count =  dataServiceDao.count(new QuerySpecification(param));
        if ( count > 0 ) {
            throw new BusinessException("该分组下已存在名称为" + serviceName + "的数据服务");
        }
        dataService.setCreateTime(new Date());
        dataService.setStatus(1);
        String dataSourceId = dataService.getDataSourceId();
        Optional<TbDatasourceEntity> optional = dataSourceDao.findById(dataSourceId);
        if (!optional.isPresent()) {
            throw new BusinessException("数据源不存在");
        }
        TbDatasourceEntity datasource = optional.get();
        // The data source's connection JSON supplies address, user and password. The JDBC URL is
        // the type-specific prefix from DataSourceType followed by the address.
        DataSourceAccessBean access = JSON.parseObject(datasource.getConnectionContent(), DataSourceAccessBean.class);
        String url = DataSourceType.getPrefix(datasource.getType()) + access.getAddress();
        Connection conn = DataSourceManager.getConnection(url, access.getUser(), access.getPassword());
        RelationSpatialDao dao = RelationSpatialDao.getInstance(conn);
        if(dao==null){
            throw new BusinessException("数据库连接异常");
        }
        // The table and geometry field are checked through the DAO before the engine or the entity
        // is touched.
        dao.checkSpatial(dataService.getTableName(), dataService.getGeometryField());
        // If the engine already holds this data source, its cached table is reloaded. A table the
        // engine cannot find is only logged, and registration goes on.
        IDataSourceInService dataSourceInService  = msClient.getClient().getDataSourcesManager().get(datasource.getId());
        if(dataSourceInService != null){
            ITable iTable = dataSourceInService.getBean().getTable(dataService.getTableName());
            if(iTable == null){
                this.logger.error("未从 mapserver 中找到表" + dataService.getTableName());
            }else{
                iTable.reload();
            }
        }
        GeometryInfo geometryInfo = dao.getGeometryInfo(dataService.getTableName(), dataService.getGeometryField());
        // A geometry type given by the caller is kept; only a blank one is replaced with the type
        // read from the database. The field name and SRID are always taken from the database.
        dataService.setGeometryType(StringUtils.isBlank(dataService.getGeometryType()) ? geometryInfo.getType().toString() : dataService.getGeometryType());
        dataService.setGeometryField(geometryInfo.getGeometryFieldName());
        dataService.setSrid(geometryInfo.getSrid());
        // GEOMETRY is rejected along with a blank type, so a table with a generic geometry column
        // needs an explicit concrete type from the caller.
        if (StringUtils.isBlank(dataService.getGeometryType()) || dataService.getGeometryType().equals("GEOMETRY")) {
            throw new BusinessException("未获取到数据的空间字段类型或指定的空间类型为 GEOMETRY");
        }
        // The extent comes back as WKT. When GeometryUtils cannot turn it into a geometry, the
        // fallback depends on the grid unit: a fixed degree or meter geometry from SpaceConstants,
        // while any other unit aborts with a message asking whether the table is empty.
        String extentWkt = dao.getExtent(dataService.getTableName(), dataService.getGeometryField());
        Geometry geometry = GeometryUtils.getGeometryFromWkt(extentWkt);
        if (geometry == null) {
            if (dataService.getGridUnit().equals(TbDataServiceEntity.GridUnitEnum.DEGREE.getCode())) {
                geometry = SpaceConstants.DEGREES_GEOMETRY;
            } else if (dataService.getGridUnit().equals(TbDataServiceEntity.GridUnitEnum.METER.getCode())) {
                geometry = SpaceConstants.METER_GEOMETRY;
            } else {
                throw new BusinessException("数据服务\"" + serviceName + "\"获取空间范围失败，请检查表是否为空");
            }
        }
        // Extent corners are chosen by coordinate count. One point gives a zero-size box, two
        // points are read as min then max, and three or more use index 0 and index 2. For the ring
        // (0 0, 0 10, 20 10, 20 0, 0 0) that gives xmin 0, ymin 0, xmax 20, ymax 10, which depends
        // on index 2 being the corner opposite index 0.
        Coordinate[] points = geometry.getCoordinates();
        GeometryExtent extent = new GeometryExtent();
        if (points.length == 1) {
            extent.setXmin(points[0].x);
            extent.setXmax(points[0].x);
            extent.setYmin(points[0].y);
            extent.setYmax(points[0].y);
        } else if (points.length == 2) {
            extent.setXmin(points[0].x);
            extent.setXmax(points[1].x);
            extent.setYmin(points[0].y);
            extent.setYmax(points[1].y);
        } else {
            extent.setXmin(points[0].x);
            extent.setXmax(points[2].x);
            extent.setYmin(points[0].y);
            extent.setYmax(points[2].y);
        }
        // When the caller gives no info, a default DataServiceAdvancedOptions with
        // ignoreOnePointFeature false is serialized instead. In both cases the four extent keys
        // are then written over any keys of the same name in the JSON.
        String info = "";
        if(StringUtils.isEmpty(dataService.getInfo())){
            DataServiceAdvancedOptions defaultDataConfig = new DataServiceAdvancedOptions();
            defaultDataConfig.setIgnoreOnePointFeature(false);
            info = JSON.toJSONString(defaultDataConfig);
        }else{
            info = dataService.getInfo();
        }
        JSONObject config = JSON.parseObject(info);
        config.put("xmax", extent.getXmax());
        config.put("xmin", extent.getXmin());
        config.put("ymax", extent.getYmax());
        config.put("ymin", extent.getYmin());
        dataService.setInfo(config.toJSONString());
        // A new id is a random UUID with its dashes removed, 32 hex characters; an id given by the
        // caller is kept.
        if (StringUtils.isEmpty(dataService.getId())) {
            String id = UUID.randomUUID().toString().replace("-", "");
            dataService.setId(id);
        }
        // The row is saved before the engine task is queued, so the task is built from the
        // persisted entity, including its final id.
        TbDataServiceEntity dService = dataServiceDao.save(dataService);
        // 创建服务
        SaveData2MapserverTask task = new SaveData2MapserverTask(msClient, dService);
        // The vector service step runs after the data service task has been queued, and it only
        // queues a new task if the engine has no vector service with this id yet.
        MapserverTaskChain taskChain = MapserverTransactionManager.getTaskChain();
        taskChain.addTask(task);
        taskChain.start();
        this.addVectorByData(dService.getId(), dataService.getGridId());
        return dService;
    }

    @Override
    public TbDataServiceEntity registerDefault(String name, String dataSourceId, String groupId) throws Exception {
        TbDataServiceEntity dataService = new TbDataServiceEntity();
        Optional<TbDatasourceEntity> optional = dataSourceDao.findById(dataSourceId);
        if (!optional.isPresent()) {
            throw new BusinessException("数据源不存在");
        }
        TbDatasourceEntity datasource = optional.get();
        PageResult<SpatialDataSet> result = dataSetService.list(new DataSetQueryBean(dataSourceId));
        // An empty listing is rejected with RuntimeException rather than BusinessException, as are
        // an empty column list and a missing geometry column below.
        if (result.getCount() <= 0) {
            throw new RuntimeException("数据源中无数据集");
        }
        SpatialDataSet spatialDataSet = result.getData().stream().findFirst().orElse(null);
        if (spatialDataSet == null) {
            throw new BusinessException("注册数据服务失败");
        }
        List<TableColumn> fields = spatialDataSet.getColumnList();
        if (fields.size() <= 0) {
            throw new RuntimeException("数据源中字段无可用字段");
        }
        GeomeryColumn geomeryColumn = spatialDataSet.getGeomeryColumnList().stream().findFirst().orElse(null);

        if (geomeryColumn == null) {
            throw new RuntimeException("未找到空间字段");
        }
        String[] fieldNames = new String[fields.size()];
        int index = 0;
        for (TableColumn column : fields) {
            fieldNames[index++] = column.getName();
        }

        dataService.setName(name);
        dataService.setTableName(spatialDataSet.getName());
        dataService.setFields(fieldNames);
        dataService.setDataSourceId(dataSourceId);
        dataService.setGroupId(groupId);
        dataService.setGeometryField(geomeryColumn.getName());
        dataService.setGridId("-1");
        dataService.setGridUnit(TbDataServiceEntity.GridUnitEnum.DEGREE.getCode());

        return register(dataService);
    }


    @Override
    public void unregister(String ids) {
        String[] dataServiceIds = ids.split(",");
        List<String> names = vectorServiceDao.findNamesByDataServiceIds(ids);
        if (names != null && !names.isEmpty()) {
            throw new BusinessException("该服务正被地图服务 " + StringUtils.join(names, ",") + " 使用，无法删除");
        }

        taskService.deleteTaskByServiceIds(ids);
        dataServiceDao.deleteByIds(dataServiceIds);
        IDataServiceManager dataServiceManager = msClient.getClient().getDataServiceManager();
        IVectorServiceManager vectorServiceManager = msClient.getClient().getVectorServiceManager();
        // For each id the engine's stored data is dropped, then the data service and the vector
        // service with the same id are unregistered. A NotFoundException means there is nothing to
        // remove and is ignored; other engine errors are logged, so the remaining ids are still
        // processed.
        for (String id : dataServiceIds) {
            IDataService dataService = dataServiceManager.get(id);
            if (dataService != null && dataService.getStorageInfo() != null ) {
                dataService.getStorageInfo().drop();
            }
            try {
                dataServiceManager.unRegister(id);
            } catch (NotFoundException e) {
            } catch (Exception e) {
                logger.warn("引擎删除数据服务失败", e);
            }
            try {
                vectorServiceManager.unRegister(id);
            } catch (NotFoundException e) {
            } catch (Exception e) {
                logger.warn("引擎删除数据对应地图服务失败", e);
            }

        }

    }


    @Override
    public void addGroup(TbDataServiceGroupEntity group) {
        String groupName = group.getName();

        if ("默认节点".equals(groupName) || "全部数据".equals(groupName)) {
            throw new BusinessException("节点\"" + groupName + "\"已存在");
        }
        String groupId = group.getId();
        String param = "Q_name_S_EQ=" + groupName;
        if (StringUtils.isNotEmpty(groupId)) {
            param += ";Q_id_S_NE=" + groupId;
        } else {
            groupId = UUID.randomUUID().toString().replace("-", "");
            group.setId(groupId);
            group.setCreateTime(new Date());
        }
        long count = groupDao.findAll(new QuerySpecification(param)).size();
        if (count > 0) {
            throw new BusinessException("节点\"" + groupName + "\"已存在");
        }
        groupDao.save(group);
    }

    @Override
    public List<TbDataServiceGroupEntity> getGroup() {
        return groupDao.findAll(null, Sort.by(Sort.Direction.ASC, "createTime"));
    }

    @Override
    public void multRegister(List<TbDataServiceEntity> datas, String userId) {
        for (int i = 0; i < datas.size(); i++) {
            TbDataServiceEntity entity = datas.get(i);
            entity.setUserid(userId);
            try {
                register(entity);
            } catch (Exception e) {
                throw new BusinessException("数据服务\"" + entity.getName() + "\"注册出错，" + e.getMessage(), e);
            }
        }
    }

    @Override
    public VTbDataServiceEntity detail(String id) {
        Optional<VTbDataServiceEntity> optional = vTbDataServiceDao.findById(id);
        if (!optional.isPresent()) {
            throw new BusinessException("服务不存在");
        }
        VTbDataServiceEntity data = optional.get();
        Optional<TbDatasourceEntity> dataSourceOptional = dataSourceDao.findById(data.getDataSourceId());
        JSONObject datasource = null;
        if (dataSourceOptional.isPresent()) {
            datasource = JSON.parseObject(dataSourceOptional.get().getConnectionContent());
            datasource.remove("password");
            datasource.put("name", dataSourceOptional.get().getName());
        }

        JSONObject cutDatasource = null;
        CutConfig cutConfig = JSON.parseObject(data.getCutConfig(), CutConfig.class);
        if (cutConfig != null && StringUtils.isNotEmpty(cutConfig.getCacheDatasourceId())) {
            Optional<TbDatasourceEntity> cacheDataSourceOptional = dataSourceDao.findById(cutConfig.getCacheDatasourceId());
            if (cacheDataSourceOptional.isPresent()) {
                cutDatasource = JSON.parseObject(cacheDataSourceOptional.get().getConnectionContent());
                cutDatasource.remove("password");
                cutDatasource.put("name", cacheDataSourceOptional.get().getName());
            }
        }
        // Grid id "-1" means no custom grid, so the default grid for the service's unit is used.
        // For any other unit value the grid stays null.
        MsGridBean grid = null;
        if (!"-1".equals(data.getGridId())) {
            grid = gridService.getMsGridById(data.getGridId());
        } else if (data.getGridUnit().equals(GridUnitType.degrees.getCode())) {
            grid = gridService.getDefaultGrid(GridUnitType.degrees);
        } else if (data.getGridUnit().equals(GridUnitType.meter.getCode())) {
            grid = gridService.getDefaultGrid(GridUnitType.meter);
        }

        data.setDatasource(datasource);
        data.setCutDatasource(cutDatasource);
        data.setGrid(grid);
        return data;
    }

    @Override
    public void addVectorByData(String dataServiceId, String gridId) {
        IVectorServiceManager manager = msClient.getClient().getVectorServiceManager();
        if (manager.get(dataServiceId) == null) {
            int[] origin = null;
            double[] resolutions = null;
            if (!"-1".equals(gridId)) {
                MsGridBean grid = gridService.getMsGridById(gridId);
                origin = grid.getOrigin();
                resolutions = grid.getResolutions();
            }
            SaveVectorByDataTask task = new SaveVectorByDataTask(dataServiceId, msClient, origin, resolutions);
            MapserverTaskChain taskChain = MapserverTransactionManager.getTaskChain();
            taskChain.addTask(task);
            taskChain.start();
        }
    }

    @Override
    public String cut(String id, String config) throws Exception {
        if ( taskService.isTaskExist(id) ) {
            throw new BusinessException("该服务存在未完成的预热服务，请稍候再试");
        }
        CutConfig cutConfig = JSON.parseObject(config, CutConfig.class);
        Optional<TbDataServiceEntity> optional = dataServiceDao.findById(id);
        if (!optional.isPresent()) {
            throw new BusinessException("数据服务不存在");
        }
        TbDataServiceEntity service = optional.get();
        IVectorServiceManager vectorServiceManager = msClient.getClient().getVectorServiceManager();
        IVectorService vectorService = vectorServiceManager.get(id);
        if(vectorService == null){
            this.addVectorByData(id, service.getGridId());
            vectorService = vectorServiceManager.get(id);
        }

        dataTimeLineDao.deleteByServiceId(id);
        List<TbAutoUpdateEntity> updateEntityList = updateDao.findUpdateByDataId(id);
        // 获取上次更新时间
        Timestamp lastTime = updateEntityList.isEmpty() ? null : updateEntityList.get(0).getTime();
        // Keeps the latest update time. With times T1, T3, T2, where T3 is the latest, the result
        // is T3. The loop starts at index 1 because index 0 seeded lastTime; it does not run for
        // an empty list, where lastTime stays null.
        for (int i = 1; i < updateEntityList.size(); i++) {
            if (lastTime.before(updateEntityList.get(i).getTime())) {
                lastTime = updateEntityList.get(i).getTime();
            }
        }
        // 更新数据服务上次更新时间，以及是否存在数据更新
        service.setHasUpdate(false);
        service.setLastTime(lastTime);
        // hasUpdate and lastTime are set on the entity loaded in this call, and the task id is
        // written separately through updateTask.
        String taskId = taskService.addCutTask(vectorService, id, service.getName(), cutConfig, TbCutTaskGroupEntity.SERVICE_DATA);
        dataServiceDao.updateTask(id, taskId);
        return taskId;
    }


    @Override
    public void deleteGroup(String id, Boolean deleteCut, Boolean deleteTile) {
        groupDao.deleteById(id);
        List<TbDataServiceEntity> dataList =  dataServiceDao.findByGroupId(id);
        if (dataList!= null && !dataList.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < dataList.size(); i++) {
                sb.append( i == 0 ? dataList.get(i).getId() : "," + dataList.get(i).getId());
            }
            unregister(sb.toString());
        }
    }


    @Override
    public TbDataServiceEntity update(DataServiceUpdateBean data) throws Exception {

        // 获取数据
        TbDataServiceEntity serviceEntity = dataServiceDao.findById(data.getId()).orElse(null);
        if (serviceEntity == null) {
            throw new BusinessException("编辑的数据不存在");
        }

        logger.info("同名检测");
        String param = "Q_id_S_NE=" + data.getId()+";Q_name_S_EQ=" + data.getName() + ";Q_groupId_S_EQ=" + data.getGroupId();
        long count =  dataServiceDao.count(new QuerySpecification(param));
        if ( count > 0 ) {
            throw new BusinessException("该分组下已存在名为\"" + data.getName() + "\"的数据服务");
        }

        logger.info("获取数据源");
        IDataSourceInService dataSourceInService = msClient.getClient().getDataSourcesManager().get(serviceEntity.getDataSourceId());

        // For PostgreSQL sources the stored table name is lower-cased before the engine looks up
        // the table.
        if (dataSourceInService != null && dataSourceInService.getDataSourceType().equals(Constants.DATA_SOURCE_TYPE.postgreSQL)) {
            serviceEntity.setTableName(StringUtils.lowerCase(serviceEntity.getTableName()));
            logger.info("数据集名称: {}", serviceEntity.getName());
        }

        logger.info("更新字段和分组");
        serviceEntity.setGroupId(data.getGroupId());
        // Fields are first taken from the request as given. When the engine holds the data source
        // they are narrowed to names present in the table, so "id,name,foo" becomes "id,name" if
        // the table has no foo column.
        serviceEntity.setFields(data.getFields().split(","));
        serviceEntity.setGeometryField(data.getGeomField());

        logger.info("刷新表结构");
        if (dataSourceInService != null) {
            // A failed reload or a missing table is logged instead of thrown, and processing goes
            // on with the field lookup below.
            try {
                ITable iTable = dataSourceInService.getBean().getTable(serviceEntity.getTableName());
                if (iTable == null) {
                    throw new RuntimeException("未找到表: " + serviceEntity.getTableName());
                }
                iTable.reload();
            } catch (Exception e) {
                logger.error("刷新表结构失败", e);
            }
            Map<String, IField> realFields = dataSourceInService.getBean().getTable(serviceEntity.getTableName()).getFieldsInTableMap();
            List<String> fields = Arrays.stream(data.getFields().split(",")).filter(item -> realFields.containsKey(item)).collect(Collectors.toList());
            serviceEntity.setFields(fields.toArray(new String[fields.size()]));
        }

        logger.info("更新高级配置");
        // When editConfig is true, each top-level key of the request's config replaces the same
        // key in the stored info; keys the request leaves out keep their stored values.
        JSONObject info = JSON.parseObject(serviceEntity.getInfo());
        // 设置高级配置
        if (data.getEditConfig()) {
            JSONObject config = JSON.parseObject(data.getConfig());
            for (String key : JSON.parseObject(data.getConfig()).keySet()) {
                info.put(key, config.get(key));
            }
        }
        serviceEntity.setInfo(info.toJSONString());

        logger.info("注册数据服务到mongo");
        IDataServiceManager manager = msClient.getClient().getDataServiceManager();
        // The engine object is rebuilt from the edited entity, and the old engine object's storage
        // info is copied onto it so the stored data stays attached.
        IDataService ds = IDataService.create(msClient.getClient(), DataServiceBeanUtils.convert(serviceEntity));
        IDataService old = manager.get(ds.getId());
        if (old == null) {
            throw new DataServiceInvalidException("未找到数据服务: " + ds.getId());
        }
        if (old.getStorageInfo() != null) {
            ds.addStorageInfo(old.getStorageInfo());
        }

        //单点要素面标注样式设置
        DataServiceAdvancedOptions dataServiceAdvancedOptions = JSON.parseObject(data.getConfig(), DataServiceAdvancedOptions.class);
        if (!info.containsKey("hasPolygonLabel")) {
            info.put("hasPolygonLabel", false);
        }
        // The label level array holds 1 to max, with max 30 by default. If polygonLabelCenter is
        // not true, max becomes 0 and the array is empty. If both polygonLabelCenter and
        // polygonLabelFollow are true, polygonLabelLevel replaces 30 when present, so 5 gives
        // [1,2,3,4,5].
        if (info.getBoolean("hasPolygonLabel")) {
            int max = 30;
            if (Boolean.TRUE.equals(info.getBoolean("polygonLabelCenter"))) {
                if (Boolean.TRUE.equals(info.getBoolean("polygonLabelFollow"))) {
                    max = ObjectUtils.defaultIfNull(info.getInteger("polygonLabelLevel"), max);
                }
            } else {
                max = 0;
            }
            Integer[] labelLevel = new Integer[max];
            for (int i = 1; i <= max; i++) {
                labelLevel[i - 1] = i;
            }
            dataServiceAdvancedOptions.setSinglePolygonLabelLevel(labelLevel);
        }
        ds.getBean().setAdvancedOptions(dataServiceAdvancedOptions);
        // The filter expression is read from info, so a filter merged in from the request takes
        // effect.
        ds.getBean().setFilter(info.getString("filter"));

        //更改了数据集名称，相关样式到进行修改
        String oldName = serviceEntity.getName();
        String newName = data.getName();
        // A changed name goes through manager.rename rather than update. Every style of each
        // vector service built on this data service then has its layer data references switched
        // from the old name to the new one, label layers included. Style content is stored
        // gzip-compressed, so it is decompressed, edited as JSON and compressed again as UTF-8.
        if(!oldName.equals(newName)){
            serviceEntity.setName(newName);
            manager.rename(ds, newName);
            List<SimpleVectorServiceEntity> vectorServiceEntityList = vectorService.getSimpleListByDataServiceId(serviceEntity.getId());
            for(SimpleVectorServiceEntity entity : vectorServiceEntityList){
                // 查询图层样式
                List<TbStyleEntity> styleList = tbStyleDao.findStylesByServiceName(entity.getName());
                for(TbStyleEntity styleEntity : styleList ){
                    byte[] bytes = styleEntity.getStylecontent();
                    String styleContent = GzipUtils.uncompressed(bytes);
                    StyleJson styleJson = JSON.parseObject( styleContent, StyleJson.class);
                    updateLayers(styleJson.getLayers(), oldName, newName);
                    tbStyleDao.updateStyle(GzipUtils.compress(JSON.toJSONString(styleJson), "UTF-8"), styleEntity.getId());
                }
            }
        }else{
            logger.debug("更新数据服务: {}", ds.getId());
            manager.update(ds);
        }
        IVectorServiceManager vectorServiceManager = msClient.getClient().getVectorServiceManager();
        try {
            // The vector service with the same id is removed here and re-added below, so it
            // reflects the edited data service. A failure to remove it aborts the update with a
            // RuntimeException.
            if (vectorServiceManager.get(serviceEntity.getId()) != null) {
                vectorServiceManager.unRegister(serviceEntity.getId());
                logger.info("删除服务: {}", serviceEntity.getId());
            }
        } catch (Exception e) {
            logger.error("删除服务失败", e);
            throw new RuntimeException("删除临时服务失败");
        }

        logger.debug("添加临时服务: {}", serviceEntity.getId());
        // Polls the engine until get returns null for this id. addVectorByData skips creation
        // while a service with the id still exists, so re-adding must wait until the removal is
        // visible.
        while (msClient.getClient().getVectorServiceManager().get(serviceEntity.getId()) != null) {
            logger.debug("等待删除临时服务");
        }

        // 重新注册临时地图服务
        this.addVectorByData(serviceEntity.getId(),serviceEntity.getGridId());
        // The entity, now holding the new name, fields, table name and info, is saved last and
        // returned.
        return dataServiceDao.save(serviceEntity);
    }

    @Override
    public void updateEngineCache(TbDataServiceEntity serviceEntity) throws Exception {
        if(serviceEntity == null){
            throw new BusinessException("当前数据服务不存在");
        }
        IDataSourceInService dataSourceInService = msClient.getClient().getDataSourcesManager().get(serviceEntity.getDataSourceId());
        if(dataSourceInService != null){
            dataSourceInService.getBean().getTable(serviceEntity.getTableName()).reload();
        }
        IDataServiceManager manager = msClient.getClient().getDataServiceManager();
        IDataService ds = IDataService.create(msClient.getClient(), DataServiceBeanUtils.convert(serviceEntity));
        IDataService old = manager.get(ds.getId());
        if (old == null) {
            throw new DataServiceInvalidException("未找到数据服务: " + ds.getId());
        }
        if (old.getStorageInfo() != null) {
            ds.addStorageInfo(old.getStorageInfo());
        }
        try {
            manager.update(ds);
        }catch (Exception ex){
            logger.error( ex.getMessage());
            throw new BusinessException("引擎更新数据服务失败：" + ex.getMessage());
        }
    }

    @Override
    public void updateEngineCache(String id) throws Exception {
        TbDataServiceEntity serviceEntity =  dataServiceDao.findById(id).orElse(null);
        updateEngineCache(serviceEntity);
    }
    @Override
    public void updateAll() throws Exception {
        IDataServiceManager dataServiceManager = msClient.getClient().getDataServiceManager();
        List<IDataService> list = dataServiceManager.list(new QueryFilter());
        for (int i=0;i<list.size();i++) {
            IDataService dataService = list.get(i);
            try {
                dataServiceManager.update(dataService);
            }catch (Exception e){
                logger.error(dataService.getId() + " 更新错误", e);
            }
        }
    }
        /**
         * Walks a style's layer tree depth-first. A Layer whose data equals oldName, or oldName
         * plus LayerBean.LABEL_SUFFIX, is pointed at newName with the same suffix; any other layer
         * type has its children visited instead. Renaming "roads" to "streets" turns a label
         * layer's data "roads"+suffix into "streets"+suffix.
         */
        private void updateLayers(List<AbstractLayer> layers, String oldName, String newName){
        int size = layers.size();
        for( int i = 0; i < size; i++ ){
            AbstractLayer layer = layers.get(i);
            if(layer instanceof Layer ){
                if( ((Layer)layer).getData().equals(oldName) ){
                    ((Layer)layer).setData(newName);
                }else if( ( (Layer)layer ).getData().equals(oldName + LayerBean.LABEL_SUFFIX)){
                    ((Layer)layer).setData(newName + LayerBean.LABEL_SUFFIX);
                }
            }else{
                updateLayers(layer.getChildren(), oldName, newName);
            }
        }
    }

    @Override
    public void cutFeature(String id, String config) {
        CutConfig cutConfig = JSON.parseObject(config, CutConfig.class);
        Client client = msClient.getClient();
        IVectorServiceManager vectorServiceManager = client.getVectorServiceManager();
        IVectorService service = vectorServiceManager.get(id);
        Grid grid = service.getGridTree();
        IDataSourceInService idataSource = client.getDataSourcesManager().get(cutConfig.getCacheDatasourceId());
        IDataSource dataSource = idataSource.getBean();
        List<ITileDispatchTask> tasks = new ArrayList<>();
        service.getLayerMap().values().forEach(layer -> {
            // The cache data source is cast to MongodbDataSource, so a cache source of any other
            // type fails here with ClassCastException.
            FeatureTileCutTask task = new FeatureTileCutTask(layer.getId(), layer, grid, (MongodbDataSource)dataSource, cutConfig.getCutLevel()[0], cutConfig.getUnionField(), cutConfig.getAreaField());
            task.setResume(false);
            task.onError(() -> {
                System.out.println("task error");
            });
            task.onSuccess(() -> {
                System.out.println("task success");
            });
            tasks.add(task);
        });

        TileDispatchTaskGroup group = new TileDispatchTaskGroup(service.getId(), tasks);
        ExecutorService executorService = new DoubleQueueExecutor(12);
        group.setExecutor(executorService);
        group.setLogger((message -> {
            System.out.println(message);
        }));
        group.onError(() -> {
            System.out.println("error");
        });
        group.onSuccess(() -> {
            System.out.println("success");
        });
        // init prepares the group before TileDispatchTaskManager receives it; the key is a fresh
        // random UUID that this method does not return.
        group.init();
        TileDispatchTaskManager taskManager = TileDispatchTaskManager.getInstance();
        taskManager.addTask(UUID.randomUUID().toString(), group);
    }

    @Override
    public void areaStatis(String id, String config) {
        CutConfig cutConfig = JSON.parseObject(config, CutConfig.class);
        Integer[] levels = cutConfig.getCutLevel();
        Client client = msClient.getClient();
        IVectorServiceManager vectorServiceManager = client.getVectorServiceManager();
        IVectorService service = vectorServiceManager.get(id);
        Grid grid = service.getGridTree();
        IDataSourceInService idataSource = client.getDataSourcesManager().get(cutConfig.getCacheDatasourceId());
        IDataSource dataSource = idataSource.getBean();
        List<ITileDispatchTask> tasks = new ArrayList<>();
        service.getLayerMap().values().forEach(layer -> {
            AreaUnionCutTask task = new AreaUnionCutTask(layer.getId(), layer, grid, (MongodbDataSource)dataSource, levels[0]);
            task.setResume(false);
            task.onError(() -> {
                System.out.println("task error");
            });
            task.onSuccess(() -> {
                System.out.println("task success");
            });
            tasks.add(task);
        });

        TileDispatchTaskGroup group = new TileDispatchTaskGroup(service.getId(), tasks);
        ExecutorService executorService = new DoubleQueueExecutor(12);
        group.setExecutor(executorService);
        group.setLogger((message -> {
            System.out.println(message);
        }));
        group.onError(() -> {
            System.out.println("error");
        });
        group.onSuccess(() -> {
            System.out.println("success");
        });
        group.init();
        TileDispatchTaskManager taskManager = TileDispatchTaskManager.getInstance();
        taskManager.addTask(UUID.randomUUID().toString(), group);
    }

    @Override
    public byte[] areaQuery(String key, String id, String layerName, String fields, String filter, String wkt) throws Exception {
        Client client = msClient.getClient();
        ITileDataCellManager tileDataCellManager = client.getTileDataCellManager();
        return tileDataCellManager.getArea(id, layerName, filter, wkt, fields, null);
    }

    @Override
    public void areaCache(String id, String config) throws Exception {
        Optional<TbServiceAbilityEntity> abilityOption = serviceAbilityDao.findById(id);
        if (!abilityOption.isPresent()) {
            throw new BusinessException("服务能力不存在");
        }
        TbServiceAbilityEntity abilityEntity = abilityOption.get();
        String serviceId = abilityEntity.getServiceId();
        Optional<TbDataServiceEntity> optional = dataServiceDao.findById(serviceId);
        if (!optional.isPresent()) {
            throw new BusinessException("数据服务不存在");
        }
        TbDataServiceEntity service = optional.get();

        Client client = msClient.getClient();
        IVectorServiceManager vectorServiceManager = client.getVectorServiceManager();
        IVectorService vectorService = vectorServiceManager.get(serviceId);
        if(vectorService == null){
            this.addVectorByData(serviceId, service.getGridId());
            vectorService = vectorServiceManager.get(serviceId);
        }
        CutConfig cutConfig = JSON.parseObject(config, CutConfig.class);
        String taskId = taskService.addAreaTask(vectorService, service.getName(), cutConfig, TbCutTaskGroupEntity.SERVICE_DATA);
        serviceAbilityDao.updateTask(id, taskId);
    }

    @Override
    public Map<String, List<String>> getFieldInfo(String id) {
        IDataServiceManager dataServiceManager = msClient.getClient().getDataServiceManager();
        IDataService iDataService = dataServiceManager.get(id);
        List<FieldsConfig> fields = iDataService.getFields();
        List<String> groupFields = fields.stream().filter(item->!item.getId()).flatMap(n -> Arrays.stream(n.getName().split(","))).collect(Collectors.toList());
        List<String> areaFields = fields.stream().filter(item -> !item.getId() && TYPE_SET.contains(item.getType()))
                .flatMap(n -> Arrays.stream(n.getName().split(","))).collect(Collectors.toList());
        Map<String, List<String>> map = new HashMap<>();
        map.put("areaFields", areaFields);
        map.put("groupFields", groupFields);
        return map;
    }

    @Override
    public TbServiceAbilityEntity addAbility(TbServiceAbilityEntity data) {
        TbServiceAbilityEntity ability = serviceAbilityDao.findAbility(data.getServiceId(), data.getName());
        if (ability != null) {
            serviceAbilityDao.deleteAbility(ability.getId());
        }
        data.setId( UUID.randomUUID().toString());
        data.setCreateTime(new Date());
        data.setDelete(false);
        return serviceAbilityDao.save(data);
    }

    @Override
    public Page<VTbServiceAbilityEntity> listAbilities(ServiceAbilityQueryBean filter) {
        String id = filter.getId();
        String keyWord = filter.getKeyWord();
        Integer status = filter.getStatus();
        Integer rows = filter.getRows();
        Integer pageIndex = filter.getPageIndex();
        ArrayList<String> filterParams = new ArrayList<>();
        filterParams.add("Q_isDelete_B_EQ=false");
        if (!StringUtils.isEmpty(id)) {
            filterParams.add("Q_serviceId_S_EQ=" + id);
        }
        if (!StringUtils.isEmpty(keyWord)) {
            filterParams.add("Q_name_S_LK=" + keyWord);
        }
        if(status !=null){
            filterParams.add("Q_status_N_EQ=" + status);
        }
        QuerySpecification<VTbServiceAbilityEntity> specification = new QuerySpecification(StringUtils.join(filterParams, ";"));

        return vServiceAbilityDao.findAll(specification, PageRequest.of(pageIndex, rows, Sort.by(Sort.Direction.DESC, "createTime")));
    }

    @Override
    public void deleteAbility(String id) {
        Optional<TbServiceAbilityEntity> optional = serviceAbilityDao.findById(id);
        if (!optional.isPresent()) {
            throw new BusinessException("服务能力不存在");
        }
        serviceAbilityDao.deleteAbility(id);
        TbServiceAbilityEntity abilityEntity = optional.get();
        taskService.deleteTask(abilityEntity.getTaskId());
        IDataServiceManager dataServiceManager = msClient.getClient().getDataServiceManager();
        IDataService dataService = dataServiceManager.get(abilityEntity.getServiceId());
        if (dataService != null) {
            if (dataService.getFeatureTileInfo() != null) {
                dataService.getFeatureTileInfo().drop();
            }
            if (dataService.getAreaTileInfo() != null) {
                dataService.getAreaTileInfo().drop();
            }
        }
    }

    @Override
    public List<VTbDataServiceEntity> matchName(DataServiceQueryBean filter) {
        List<String> filterParams = new ArrayList<>();
        if ( filter.getNames() != null && !filter.getNames().isEmpty()  ) {
            filterParams.add("Q_name_S_IN=" + StringUtils.join(filter.getNames(), ","));
        }
        Specification specification = null;
        if (!filterParams.isEmpty()) {
            specification = new QuerySpecification(StringUtils.join(filterParams, ";"));
        }
        return vTbDataServiceDao.findAll(specification);
    }


}
