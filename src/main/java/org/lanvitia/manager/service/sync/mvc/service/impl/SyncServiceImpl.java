/*
 * Carries out sync requests against two stores: the map server platform, reached through msClient,
 * and the local tables behind the DAOs. Saving a data service reads the service and its data
 * source from the platform and can push new advanced options back to it. It then writes a local
 * data source row and a data service row built from the platform's fields, spatial field and grid
 * unit. Deletions check ownership and references locally before removing rows. findDatasource
 * joins stored services to their stored data sources and returns connection details with the
 * password blanked.
 */
package org.lanvitia.manager.service.sync.mvc.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.northpool.resources.datasource.PasswordCrypo;
import com.northpool.resources.datasource.db.DbDataSource;
import com.northpool.resources.datatable.IField;
import com.northpool.resources.datatable.ISpatialField;
import com.northpool.service.config.data_service.DataServiceAdvancedOptions;
import com.northpool.service.config.data_service.IDataService;
import com.northpool.service.manager.data_service.IDataServiceManager;
import com.northpool.service.manager.data_sources.IDataSourcesManager;
import com.northpool.spatial.grid.Constants;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.pumpkin.database.relation.database.bean.SpatialDataSet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.lanvitia.manager.base.bean.DataSourceInfoBean;
import org.lanvitia.manager.base.exception.BusinessException;
import org.lanvitia.manager.base.utils.HttpConnectionUtil;
import org.lanvitia.manager.config.MapServerClient;
import org.lanvitia.manager.config.ProjectConfig;
import org.lanvitia.manager.datasource.dataset.mvc.service.IDataSetService;
import org.lanvitia.manager.datasource.datasource.mvc.bean.DataSourceType;
import org.lanvitia.manager.datasource.datasource.mvc.dao.TbDataSourceDao;
import org.lanvitia.manager.datasource.datasource.mvc.dto.TbDatasourceEntity;
import org.lanvitia.manager.service.data.mvc.dao.TbDataServiceDao;
import org.lanvitia.manager.service.data.mvc.dto.TbDataServiceEntity;
import org.lanvitia.manager.service.data.mvc.service.IDataServiceService;
import org.lanvitia.manager.service.sync.mvc.bean.DataServiceBean;
import org.lanvitia.manager.service.sync.mvc.bean.DatasourceConnectBean;
import org.lanvitia.manager.service.sync.mvc.service.ISyncService;
import org.lanvitia.manager.service.task.mvc.dao.TbTaskGroupDao;
import org.lanvitia.manager.service.vector.mvc.dao.TbVectorServiceDao;
import org.lanvitia.manager.service.vector.mvc.dto.TbVectorServiceEntity;
import org.lanvitia.manager.service.vector.mvc.service.IVectorServiceService;

/**
 * Class-level transactions make each public method one unit, so a runtime exception thrown after a
 * DAO write rolls that write back.
 */
@Service
@Transactional
public class SyncServiceImpl implements ISyncService {

  Logger log = LoggerFactory.getLogger(this.getClass());

  final IDataServiceService dataService;

  final IVectorServiceService vectorServiceService;

  final TbDataServiceDao dataServiceDao;

  final TbDataSourceDao dataSourceDao;

  final TbVectorServiceDao vectorServiceDao;

  final ProjectConfig projectConfig;

  final TbTaskGroupDao taskDao;

  final IDataSetService dataSetService;

  final MapServerClient msClient;

  public SyncServiceImpl(IDataServiceService dataService,
                         IVectorServiceService vectorServiceService, TbDataServiceDao dataServiceDao,
                         TbDataSourceDao dataSourceDao, TbVectorServiceDao vectorServiceDao,
                         ProjectConfig projectConfig, MapServerClient msClient,
                         TbTaskGroupDao taskDao, IDataSetService dataSetService) {
    this.dataService = dataService;
    this.vectorServiceService = vectorServiceService;
    this.dataServiceDao = dataServiceDao;
    this.dataSourceDao = dataSourceDao;
    this.vectorServiceDao = vectorServiceDao;
    this.projectConfig = projectConfig;
    this.msClient = msClient;
    this.taskDao = taskDao;
    this.dataSetService = dataSetService;
  }

  @Override
  public void saveDataService(DataServiceBean dataServiceBean) {
    IDataServiceManager dataServiceManager =
        msClient.getClient().getDataServiceManager();
    // The platform must already know the service; a miss throws before anything is written locally
    // or on the platform.
    IDataService iDataService = dataServiceManager.get(dataServiceBean.getDataServiceId());
    if (iDataService == null) {
      throw new RuntimeException("未找到数据服务: " + dataServiceBean.getDataServiceId());
    }
    if (StringUtils.isBlank(dataServiceBean.getUserId())) {
      throw new RuntimeException("用户名为空");
    }
    // With editConfig set, the config JSON replaces the platform service's advanced options and is
    // later also merged into the stored info.
    if (dataServiceBean.getEditConfig()) {
      DataServiceAdvancedOptions options = JSON.parseObject(dataServiceBean.getConfig(),
        DataServiceAdvancedOptions.class);
      iDataService.getBean().setAdvancedOptions(options);
      try {
        dataServiceManager.update(iDataService);
      } catch (Exception e) {
        throw new RuntimeException("更新数据服务高级配置失败: " + e.getMessage());
      }
    }
    Map<String, IField> fieldMap = iDataService.getFieldMap();
    String[] fieldNames = new String[fieldMap.size()];
    // An AtomicInteger serves as the index because a lambda cannot increment a local int. Names
    // follow the field map's iteration order.
    AtomicInteger index = new AtomicInteger();
    fieldMap.forEach((key, value) -> fieldNames[index.getAndIncrement()] = value.getFieldName());
    ISpatialField spatialField = iDataService.getSpatialField();
    // 将数据源的信息主动保存
    saveDatasource(dataServiceBean);
    // Degree maps to the DEGREE code and anything else to METER, which is the reverse of
    // DataServiceBeanUtils.convert.
    int gridUnit = iDataService.getBean().getGridUnit().equals(Constants.GRID_UNIT.degree) ? TbDataServiceEntity.GridUnitEnum.DEGREE
            .getCode()
        : TbDataServiceEntity.GridUnitEnum.METER.getCode();
    TbDataServiceEntity serviceEntity = new TbDataServiceEntity();
    serviceEntity.setId(dataServiceBean.getDataServiceId());
    serviceEntity.setSource(dataServiceBean.getSourceName());
    serviceEntity.setUserid(dataServiceBean.getUserId());
    serviceEntity.setCreateTime(new Date());
    serviceEntity.setStatus(1);
    serviceEntity.setSource(serviceEntity.getSource());
    serviceEntity.setGeometryField(spatialField.getFieldName());
    serviceEntity.setSrid(spatialField.getSRID());
    serviceEntity.setGeometryType(spatialField.getGeoType().name());
    serviceEntity.setName(dataServiceBean.getDataServiceName());
    serviceEntity.setTableName(iDataService.getTableName());
    serviceEntity.setFields(fieldNames);
    // Extent keys form the base and config keys overwrite equal keys: extent {"a":1,"b":2} with
    // config {"b":3} stores {"a":1,"b":3}.
    JSONObject info = JSON.parseObject(dataServiceBean.getExtent());
    if (dataServiceBean.getEditConfig()) {
      JSONObject config = JSON.parseObject(dataServiceBean.getConfig());
      for (String key : config.keySet()) {
        info.put(key, config.get(key));
      }
    }
    serviceEntity.setInfo(info.toJSONString());
    serviceEntity.setDataSourceId(dataServiceBean.getDataSourceId());
    serviceEntity.setGridId("-1");
    serviceEntity.setGridUnit(gridUnit);
    dataServiceDao.save(serviceEntity);
  }

  /**
   * Every found service is checked first, and deleteByIds runs only if each one belongs to userId
   * and no vector service references it. So with ids a,b and b in use, nothing is deleted.
   */
  @Override
  public void deleteDataService(String ids, String userId) {
    String[] idArr = ids.split(",");
    List<TbDataServiceEntity> serviceEntityList = dataServiceDao.findByIds(idArr);
    for (TbDataServiceEntity entity : serviceEntityList) {
      if (!userId.equals(entity.getUserid())) {
        throw new RuntimeException("服务不属于该用户");
      }
      List<String> vectorServiceIds = vectorServiceDao
          .findIdsByDataServiceId(entity.getId());
      if (vectorServiceIds != null && !vectorServiceIds.isEmpty()) {
        throw new BusinessException(
            "服务 \"" + entity.getName() + "\" 正被其他地图服务使用，无法删除");
      }
    }
    dataServiceDao.deleteByIds(idArr);
  }

  /**
   * Only ownership is checked. Ids with no stored row pass the check and go straight to
   * deleteByIds.
   */
  @Override
  public void deleteVectorService(String ids, String userId) {
    String[] idArr = ids.split(",");
    List<TbVectorServiceEntity> serviceEntityList = vectorServiceDao.findByIds(idArr);
    for (TbVectorServiceEntity entity : serviceEntityList) {
      if (!userId.equals(entity.getUserid())) {
        throw new RuntimeException("服务不属于该用户");
      }
    }
    vectorServiceDao.deleteByIds(idArr);
  }

  /**
   * A missing name raises BusinessException. Otherwise removal goes through
   * vectorServiceService.unregister rather than the DAO, with no owner check.
   */
  @Override
  public void deleteVectorServiceByName(String name) {
    TbVectorServiceEntity service = vectorServiceDao.findByName(name);
    if (service == null) {
      throw new BusinessException("未找到地图服务: " + name);
    }
    vectorServiceService.unregister(service.getId());
  }


  @Override
  public void sendCutStatus(String sourceApp, String taskId, Integer status) {
    // A blank sourceApp skips the notification.
    if (StringUtils.isBlank(sourceApp)) {
      return;
    }
    // taskId and status go into the query string and are sent through HttpConnectionUtil.post with
    // empty parameter arrays.
    String url =
        projectConfig.getAtlasMapUrl() + "/atlasVtile/updateServiceCutStatus.do?taskId=" + taskId
            + "&status=" + status;
    try {
      HttpConnectionUtil.post(url, new String[0], new String[0]);
    } catch (Exception e) {
      // A failed notification is only logged, so the caller's own work goes on.
      log.error("同步预热状态失败, {}", e.getMessage());
    }
  }

  /**
   * Matches every stored service against every stored data source by id. A service whose source
   * row is missing gets no entry, and entries follow the order findByIds returns.
   */
  @Override
  public Map<String, DataSourceInfoBean> findDatasource(String serviceIds) {
    Map<String, DataSourceInfoBean> dataSourceInfoBeanMap = new LinkedHashMap<>();
    List<TbDataServiceEntity> dataServiceEntities = dataServiceDao.findByIds(serviceIds.split(","));
    List<String> dataSourceIds = new ArrayList<>();
    // Source ids are collected per service and may repeat when services share a source.
    dataServiceEntities.forEach(item -> dataSourceIds.add(item.getDataSourceId()));
    IDataServiceManager dataServiceManager = msClient.getClient().getDataServiceManager();
    List<TbDatasourceEntity> datasourceEntities = dataSourceDao.findByIds(dataSourceIds);
    dataServiceEntities.forEach(item -> {
      datasourceEntities.forEach(source -> {
        if (source.getId().equals(item.getDataSourceId())) {
          IDataService iDataService =
              dataServiceManager.get(item.getId());
          DataSourceInfoBean dataSourceInfoBean = JSONObject
              .toJavaObject((JSON) JSON.parse(source.getConnectionContent()), DataSourceInfoBean.class);
          dataSourceInfoBean.setPassword("");
          try {
            // A failing dataset lookup is logged and leaves the bean's dataset unset instead of
            // dropping the entry.
            SpatialDataSet spatialDataSet = dataSetService.detail(item.getDataSourceId(),
                item.getTableName());
            dataSourceInfoBean.setDataSet(spatialDataSet);
          } catch (Exception e) {
            log.error("获取数据表信息失败");
          }
          dataSourceInfoBean
              .setDataSourceType(DataSourceType.getName(source.getType()));
          dataSourceInfoBean.setTableName(item.getTableName());
          dataSourceInfoBean.setDatasourceId(source.getId());
          dataSourceInfoBean.setSpatialField(item.getGeometryField());
          dataSourceInfoBean.setSrid(String.valueOf(item.getSrid()));
          dataSourceInfoBean.setSpatialType(item.getGeometryType());
          // Keyed by service id, so a repeated id in serviceIds yields one entry.
          dataSourceInfoBeanMap.put(item.getId(), dataSourceInfoBean);
        }
      });
    });
    return dataSourceInfoBeanMap;
  }

  /**
   * Copies a platform data source into a local row. The platform entry must be a DbDataSource or
   * the cast throws ClassCastException.
   */
  public void saveDatasource(DataServiceBean dataServiceBean) {
    IDataSourcesManager dataSourcesManager = msClient.getClient().getDataSourcesManager();
    DbDataSource dataSource = (DbDataSource) dataSourcesManager
        .get(dataServiceBean.getDataSourceId()).getBean();
    TbDatasourceEntity datasourceEntity = new TbDatasourceEntity();
    datasourceEntity.setId(dataServiceBean.getDataSourceId());
    // Connection content is JSON of the URL, the user and the password decoded from the platform's
    // encoded form.
    DatasourceConnectBean connectBean = new DatasourceConnectBean(dataSource.getUrl(),
        dataSource.getUser(), PasswordCrypo.decode(dataSource.getCrypoPassword()));
    String connStr = JSONObject.toJSONString(connectBean);
    datasourceEntity.setType(DataSourceType.getCode(dataSource.getDataSourceType()));
    datasourceEntity.setConnectionContent(connStr);
    datasourceEntity.setSourceApp(dataServiceBean.getSourceName());
    datasourceEntity.setCreateTime(new Date());
    datasourceEntity.setUpdateTime(new Date());
    // The data source id doubles as the row's name.
    datasourceEntity.setName(dataServiceBean.getDataSourceId());
    datasourceEntity.setSource(1);
    datasourceEntity.setStatus(TbDatasourceEntity.STATUS_OK);
    datasourceEntity.setUserid(dataServiceBean.getUserId());
    dataSourceDao.save(datasourceEntity);
  }
}
