/*
 * Scans PostgreSQL data sources for spatial change records and stores each new one as an
 * auto-update record tied to the affected data and vector services. startCheck builds a map of
 * data-source id to schemas from the platform's data and vector service lists, turns each pair
 * into a job, and drains the jobs with up to ten worker threads. Each job opens one database
 * connection, reads the change nodes for its schema, and hands them first to the data-service pass
 * and then to the vector-service pass, which both compare operation times with stored last times.
 * The two passes read the static candidate lists and id-to-table map built by the same startCheck
 * run, so check only has meaning inside startCheck. initUpdateCheckJob registers the Quartz job
 * that triggers the scans on a schedule.
 */
package org.lanvitia.manager.service.update.mvc.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.northpool.commons.util.MD5;
import com.northpool.resources.Constants;
import com.northpool.resources.command.QueryFilter;
import com.northpool.resources.datasource.PasswordCrypo;
import com.northpool.resources.datasource.db.DbDataSource;
import com.northpool.service.config.data_service.IDataService;
import com.northpool.service.config.data_source.IDataSourceInService;
import com.northpool.service.config.vector_service.IVectorService;
import com.northpool.service.manager.data_service.IDataServiceManager;
import com.northpool.service.manager.data_sources.IDataSourcesManager;
import com.northpool.service.manager.vector_service.IVectorServiceManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.postgresql.util.PSQLException;
import org.pumpkin.database.relation.database.bean.UpdateNodeBean;
import org.pumpkin.database.relation.database.dao.RelationSpatialDao;
import org.pumpkin.database.relation.database.datasource.manager.DataSourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.lanvitia.manager.config.MapServerClient;
import org.lanvitia.manager.config.ProjectConfig;
import org.lanvitia.manager.datasource.datasource.mvc.bean.DataSourceType;
import org.lanvitia.manager.devtool.abnormalcheck.AbnormalCheckFactory;
import org.lanvitia.manager.service.data.mvc.dao.TbDataServiceDao;
import org.lanvitia.manager.service.data.mvc.dto.TbDataServiceEntity;
import org.lanvitia.manager.service.update.mvc.bean.job.UpdateCheckJob;
import org.lanvitia.manager.service.update.mvc.dao.TbAutoUpdateDao;
import org.lanvitia.manager.service.update.mvc.dto.TbAutoUpdateEntity;
import org.lanvitia.manager.service.update.mvc.job.QuartzManager;
import org.lanvitia.manager.service.update.mvc.job.UpdateChecksQuartzJob;
import org.lanvitia.manager.service.update.mvc.service.IUpdateCheckService;
import org.lanvitia.manager.service.vector.mvc.dao.TbVectorServiceDao;
import org.lanvitia.manager.service.vector.mvc.dto.TbVectorServiceEntity;

/**
 * Spring bean whose public methods run in a transaction; the injected DAOs and platform client
 * below are used throughout the scan steps.
 */
@Service
@Transactional
public class UpdateCheckServiceImpl implements IUpdateCheckService {

  private static Logger logger = LoggerFactory.getLogger(UpdateCheckServiceImpl.class);
  @Autowired
  private ProjectConfig projectConfig;

  @Autowired
  private TbDataServiceDao tbDataServiceDao;

  @Autowired
  private TbVectorServiceDao vectorServiceDao;

  @Autowired
  private TbAutoUpdateDao autoUpdateDao;

  @Autowired
  private MapServerClient msClient;

  /**
   * These static fields are rebuilt by init() on every startCheck and read by the worker threads
   * of that run; startCheck runs one at a time, so a run never replaces another's lists.
   */
  private static List<IDataService> candidateDataServices;
  private static List<IVectorService> candidateVectorServices;
  private static List<String> candidateVectorServiceIds;
  /**
   * Data-service id to its table name, filled while candidates are gathered and read by the vector
   * pass to find each linked table's change nodes.
   */
  private static Map<String, String> idTargetLayerMap;

  /**
   * Upper bound on worker threads per startCheck run.
   */
  private static final int maxThreadCount = 10;

  /**
   * 初始化定时任务
   */
  @Override
  public void initUpdateCheckJob() {
    /*
     * 检查定时任务是否存在
     */
    String jobName = "JOB_UPDATE_CHECK";
    // Registering only when absent keeps repeated calls from adding a second schedule under the
    // same name.
    Boolean jobExists = QuartzManager.isJobExists(jobName);

    if (!jobExists) {
      // An empty configured cron falls back to a run at second 0 of every tenth minute.
      String cron =
          StringUtils.isEmpty(projectConfig.getUpdateCron()) ?
              "0 0/10 * * * ?" : projectConfig.getUpdateCron();
      //每10分鐘执行 cron表达式 秒 分 时 日 月 周
      QuartzManager.addJob(jobName, UpdateChecksQuartzJob.class, cron); // 启动定期任务
      logger.info("已添加瓦片更新巡查定时任务: " + cron);
    }
  }

  /**
   * 初始化参数
   */
  private void init() {
    // Fresh collections on each run, so candidates from an earlier filter do not carry into this
    // run.
    candidateDataServices = new ArrayList<>();
    candidateVectorServices = new ArrayList<>();
    candidateVectorServiceIds = new ArrayList<>();
    idTargetLayerMap = new HashMap<>();
  }

  /**
   * 前期准备，用于生成待巡查的Map
   *
   * @param filterDataId
   * @param filterVectorName
   * @return
   */
  private Map<String, Set<String>> accessToSearchDatabaseMap(String filterDataId, String filterVectorName) throws Exception {
    // Ids of data services already added through the data-service scan; the vector scan skips
    // them.
    List<String> joinedServiceIds = new ArrayList<>();
    // Result shape: data-source id to the set of schemas to scan in it.
    Map<String, Set<String>> dataSourceMap = new HashMap<>();
    // A data-service id wins over a vector-service name. With neither filter, data services are
    // scanned first so their ids in joinedServiceIds keep the vector scan from adding them again.
    if (StringUtils.isNotBlank(filterDataId)) {
      accessToSearchDataDatabaseMap(joinedServiceIds, dataSourceMap, filterDataId);
    } else if (StringUtils.isNotBlank(filterVectorName)) {
      accessToSearchVectorDatabaseMap(joinedServiceIds, dataSourceMap, filterVectorName);
    } else {
      accessToSearchDataDatabaseMap(joinedServiceIds, dataSourceMap, null);
      accessToSearchVectorDatabaseMap(joinedServiceIds, dataSourceMap, null);
    }
    return dataSourceMap;
  }

  private void accessToSearchDataDatabaseMap(List<String> joinedServiceIds, Map<String, Set<String>> dataSourceMap, String filterIds) throws Exception {
    IDataServiceManager dataServiceManager = msClient.getClient().getDataServiceManager();
    /*
     * 查询符合条件的数据库
     */
    candidateDataServices = dataServiceManager.list(new QueryFilter()).stream().filter((item) -> {
      // With no filter, a service qualifies only if it has storage info, a PostgreSQL data source
      // and completed storage, and an exception in the first checks drops it. With a filter, only
      // the service whose id equals the filter is kept, with no storage or type check.
      if (StringUtils.isBlank(filterIds)) {
        try {
          if (item.getStorageInfo() == null ||
              !item.getDataSource().getDataSourceType().equals(Constants.DATA_SOURCE_TYPE.postgreSQL) ||
              (StringUtils.isNotBlank(filterIds) && !filterIds.contains(item.getId()))) {
            return false;
          }
        } catch (Exception e) {
          return false;
        }
        return item.getStorageInfo().getBean().isCompleted();
      } else {
        if (filterIds.equals(item.getId())) {
          return true;
        }
        return false;
      }
    }).collect(Collectors.toList());

    // Each kept service adds its data source and schema to the scan map, records its id as joined,
    // and maps its id to its table name.
    for (IDataService dataService : candidateDataServices) {
      addDataSourceToScanMap(dataSourceMap, dataService);
      joinedServiceIds.add(dataService.getId());
      idTargetLayerMap.put(dataService.getId(), dataService.getTableName());
    }
  }

  private void accessToSearchVectorDatabaseMap(List<String> joinedServiceIds, Map<String, Set<String>> dataSourceMap, String filterName) throws Exception {
    IVectorServiceManager vectorServiceManager = msClient.getClient().getVectorServiceManager();
    IDataServiceManager dataServiceManager = msClient.getClient().getDataServiceManager();
    Set<String> dataServiceIds = new HashSet<>();
    //扫描的矢量服务列表
    candidateVectorServices =
        vectorServiceManager.list(new QueryFilter()).stream().filter((item) -> {
          // The filter lambda also collects ids as a side effect: each accepted vector service
          // adds its own id to candidateVectorServiceIds and its linked data-service ids to
          // dataServiceIds, so both are filled only once collect runs.
          if (StringUtils.isBlank(filterName)) {
            if (item.getStorageInfo() != null) {
              if (item.getStorageInfo().isCompleted()) {
                candidateVectorServiceIds.add(item.getId());
                List<String> ids = item.getDataServiceIds();
                dataServiceIds.addAll(ids);
                return true;
              }
            }
            return false;
          } else {
            // A named filter is compared with the vector service's id and skips the
            // completed-storage check.
            if (filterName.equals(item.getId())) {
              candidateVectorServiceIds.add(item.getId());
              List<String> ids = item.getDataServiceIds();
              dataServiceIds.addAll(ids);
              return true;
            }
            return false;
          }
        }).collect(Collectors.toList());
    // Linked data services not already joined by the data scan are fetched one by one and added
    // the same way; dataServiceIds is a set, so a service shared by two vector services is added
    // once.
    for (String serviceId : dataServiceIds) {
      if (joinedServiceIds.contains(serviceId)) {
        continue;
      }
      IDataService dataService = dataServiceManager.get(serviceId);
      addDataSourceToScanMap(dataSourceMap, dataService);
      idTargetLayerMap.put(dataService.getId(), dataService.getTableName());
    }
  }

  /**
   * 将数据服务所在的数据源及schema加入待巡查Map
   *
   * @param dataSourceMap
   * @param dataService
   */
  private void addDataSourceToScanMap(Map<String, Set<String>> dataSourceMap, IDataService dataService) {
    String tableName = dataService.getTableName();
    // The schema is the text before the first dot, or public when the name is unqualified:
    // "gis.roads" gives "gis", "roads" gives "public".
    String schema = tableName.contains(".") ? Arrays.stream(tableName.split("\\.")).findFirst().orElse("public") : "public";
    // Schemas are kept as a set per data source, so two tables in one schema yield a single job.
    if (dataSourceMap.get(dataService.getDataSourceId()) == null) {
      Set<String> schemaSet = Stream.of(schema).collect(Collectors.toSet());
      dataSourceMap.put(dataService.getDataSourceId(), schemaSet);
    } else {
      dataSourceMap.get(dataService.getDataSourceId()).add(schema);
    }
  }

  /**
   * Synchronized, so concurrent callers run one after another and take turns with the static
   * fields; returns a message with the count of newly created records.
   */
  @Override
  public synchronized String startCheck(String filterDataId, String filterVectorName) throws Exception {
    /*
     * 初始化
     */
    init();
    // 巡查路径
    Map<String, Set<String>> needToScanDataBaseMap = accessToSearchDatabaseMap(filterDataId, filterVectorName);
    List<UpdateCheckJob> updateCheckJobs = new ArrayList<>();
    // One job per data-source and schema pair: a map {ds1: [public, gis], ds2: [public]} gives
    // three jobs.
    for (Map.Entry<String, Set<String>> entry : needToScanDataBaseMap.entrySet()) {
      String dataSourceId = entry.getKey();
      Set<String> schemaSet = entry.getValue();
      for (String schema : schemaSet) {
        UpdateCheckJob job = new UpdateCheckJob(dataSourceId, schema);
        updateCheckJobs.add(job);
      }
    }

    ConcurrentLinkedQueue<UpdateCheckJob> queue = new ConcurrentLinkedQueue<>();
    updateCheckJobs.forEach(item -> queue.offer(item));
    /*
     * 无待巡查路径时直接返回
     */
    if (queue.isEmpty()) {
      logger.debug("瓦片更新巡查结束: 总共: 0");
      return "无更新记录";
    }

    int totalCount = queue.size();
    // Threads equal the job count capped at ten: 3 jobs start 3 threads, 25 jobs start 10 that
    // each keep polling the shared queue.
    int threadCount = totalCount > maxThreadCount ? maxThreadCount : totalCount;
    // The latch counts one per worker, so await returns once every worker has found the queue
    // empty.
    CountDownLatch latch = new CountDownLatch(threadCount);
    ExecutorService executorService = Executors.newFixedThreadPool(threadCount);

    AtomicInteger totalNewRecords = new AtomicInteger();

    for (int i = 0; i < threadCount; i++) {
      executorService.execute(
          () -> {
            UpdateCheckJob job = null;
            // Workers pull jobs until the queue drains, so one slow schema does not hold up the
            // others.
            while (!queue.isEmpty()) {
              job = queue.poll();
              try {
                logger.debug("瓦片更新巡查," +
                    "数据库Id: " +
                    job.getDataSourceId() +
                    ", schema: " + job.getSchema());

                // check returns the records it created; the atomic sum collects them across
                // threads.
                totalNewRecords.addAndGet(check(job.getDataSourceId(), job.getSchema()));
              } catch (Exception e1) {
                // A failing job is logged and the worker moves on to the next job.
                logger.error("瓦片更新巡查失败: " +
                    e1.getMessage());
              }
            }
            latch.countDown();
          });
    }
    try {
      // Blocks the caller until all workers finish, so the total reported below is complete.
      latch.await();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    // Shutting down after the latch releases lets the pool threads end once their tasks are done.
    executorService.shutdown();
    logger.debug("瓦片更新巡查结束");
    return "获取" + totalNewRecords + "个图层更新记录";
  }

  /**
   * 更新巡查基本流程
   */
  private int check(String dataSourceId, String schema) {

    // Returns the number of auto-update records created for one data source and schema; errors
    // inside the connection block are logged and the count reached so far is returned.
    int totalNewRecords = 0;

    IDataSourcesManager dataSourcesManager = msClient.getClient().getDataSourcesManager();
    IDataSourceInService dataSource = dataSourcesManager.get(dataSourceId);

    String url = null;
    String user = null;
    String pwd = null;

    if (dataSource.getBean() instanceof DbDataSource) {
      DbDataSource dbDataSource = (DbDataSource) dataSource.getBean();
      url = dbDataSource.getUrl();
      user = dbDataSource.getUser();
      // A plain password is used first; otherwise the encrypted one is decoded with PasswordCrypo.
      if (dbDataSource.getPassword() != null) {
        pwd = dbDataSource.getPassword();
      } else if (dbDataSource.getCrypoPassword() != null) {
        pwd = PasswordCrypo.decode(dbDataSource.getCrypoPassword());
      }
    }

    // Only PostgreSQL sources are scanned; the stored url gets the PostgreSQL prefix prepended
    // before connecting.
    if (dataSource.getDataSourceType().name().equalsIgnoreCase(DataSourceType.POSTGRESQL.getName())) {
      url = DataSourceType.getPrefix(DataSourceType.POSTGRESQL.getCode()) + url;
      /*
       * 数据库连接
       */
      try (Connection conn = DataSourceManager.getConnection(url, user, pwd)) {

        /*
         * 通过dataSource id获取到其下的所有的图层信息
         */
        List<TbDataServiceEntity> dataServiceEntities = tbDataServiceDao.findByDataSourceId(dataSourceId);
        // This local map shadows the static field and runs the other way, table name to
        // data-service id, over the data services stored for this source; the vector pass uses it
        // to find the service behind a change node's target layer.
        Map<String, String> idTargetLayerMap = new HashMap<>();
        dataServiceEntities.forEach(item -> {
          idTargetLayerMap.put(item.getTableName(), item.getId());
        });
        // Change nodes for the schema, grouped by table name; both passes look tables up in it by
        // schema-qualified name.
        Map<String, List<UpdateNodeBean>> updateMap =
            RelationSpatialDao.getInstance(conn).getUpdateNode(schema);
        // Ids of existing auto-update records, read once and shared by both passes so a record is
        // not created twice.
        List<String> updateIds = autoUpdateDao.findAllId();
        /*
         * 推送数据服务更新记录
         */
        totalNewRecords += dealRelatedDataServices(dataSourceId, updateIds, updateMap);
        /*
         * 推送矢量服务记录
         */
        totalNewRecords += dealRelatedVectorServices(updateIds, updateMap, idTargetLayerMap);
      } catch (PSQLException pe) {
        // Connection failures from the PostgreSQL driver are logged as warnings with the url;
        // other failures are logged and passed to AbnormalCheckFactory.
        logger.warn("数据库连接参数: " + url + "\n" +
            "错误信息: " + pe.getMessage());
      } catch (Exception e) {
        logger.error("更新巡查出错: ", e);
        AbnormalCheckFactory.check(e);
      }
    } else {
      logger.debug("数据库不支持瓦片更新巡查");
    }
    return totalNewRecords;
  }

  /**
   * Creates a record for each change node newer than the data service's last time and flags that
   * service as updated; returns how many records were created.
   */
  private int dealRelatedDataServices(String dataSourceId, List<String> updateIds, Map<String, List<UpdateNodeBean>> updateMap) throws SQLException {
    int totalNewRecords = 0;
    List<IDataService> dataServiceList = candidateDataServices;
    List<String> dataServiceIds = new ArrayList<>();
    for (IDataService dataService : dataServiceList) {
      // A null or id-less candidate ends the method right away with the records counted so far,
      // which is zero at this point.
      if (dataService == null || StringUtils.isEmpty(dataService.getId())) {
        return totalNewRecords;
      }
      dataServiceIds.add(dataService.getId());
    }
    List<TbDataServiceEntity> dataServiceEntityList = tbDataServiceDao.findByIds(dataServiceIds.toArray(new String[dataServiceIds.size()]));
    // A size mismatch means some candidate ids have no stored entity; that case is only logged.
    if (dataServiceIds.size() != dataServiceEntityList.size()) {
      logger.debug("瓦片更新巡查,存在未找到的数据服务");
    }

    for (TbDataServiceEntity dataService : dataServiceEntityList) {
      // The change records come from this data source's database, so only its own services match.
      if (!dataSourceId.equals(dataService.getDataSourceId())) {
        continue;
      }
      String tableName = dataService.getTableName();
      // Unqualified table names are prefixed with public to match updateMap's keys.
      tableName = tableName.contains(".") ? tableName : "public." + tableName;
      //获取改图层的更新信息
      List<UpdateNodeBean> updateNodeBeanList = updateMap.get(tableName);
      if (updateNodeBeanList == null) {
        continue;
      }
      Timestamp curTime = dataService.getLastTime();
      Boolean hasUpdate = false;
      // A node counts when the service has no last time, or when its operation time is strictly
      // after that time: with a last time of 10:00, a node at 10:05 counts and one at 10:00 does
      // not.
      for (UpdateNodeBean node : updateNodeBeanList) {
        //确实需要更新
        if (curTime == null || (node.getOperationTime() != null &&
            node.getOperationTime().after(curTime))) {
          // The record id joins data-source id, target layer, operation time in milliseconds and
          // the MD5 of the geometry WKT, for example "ds1-roads-1000-" followed by the hash, so
          // the same change seen again maps to the same id.
          String id =
              dataService.getDataSourceId() + "-" +
                  node.getTargetLayer() + "-" +
                  node.getOperationTime().getTime() + "-" +
                  MD5.getMD5String(node.getWkt());
          // updateIds is the snapshot read before this pass, so an id already stored is neither
          // saved nor counted again.
          if (!updateIds.contains(id)) {
            TbAutoUpdateEntity updateEntity =
                new TbAutoUpdateEntity(id, node.getTargetLayer(), node.getWkt(), node.getOperationTime());
            updateEntity.setDataServiceId(dataService.getId());
            autoUpdateDao.save(updateEntity);
            totalNewRecords++;
          }

          // The flag is set for a qualifying node even when its record already existed.
          hasUpdate = true;
        }
      }
      // Only services with at least one qualifying node are saved, with hasUpdate set.
      if (hasUpdate) {
        dataService.setHasUpdate(true);
        tbDataServiceDao.save(dataService);
      }
    }
    return totalNewRecords;
  }

  /**
   * 处理相关矢量服务的flg
   *
   * @param updateIds
   * @param updateMap
   * @param layerMap
   * @return
   */
  private int dealRelatedVectorServices(List<String> updateIds, Map<String, List<UpdateNodeBean>> updateMap, Map<String, String> layerMap) {
    // For each candidate vector service, walks its linked data services' change nodes, creates or
    // extends auto-update records, and flags the vector service as updated; returns only the newly
    // created records.
    int totalNewRecords = 0;
    IDataServiceManager dataServiceManager = msClient.getClient().getDataServiceManager();
    //1.获取被删除的切片id索引
    List<String> updateVectorIdIsNullList = autoUpdateDao.findAllVectorIdIsEmpty();
    List<IVectorService> needScanList = candidateVectorServices;
    List<TbVectorServiceEntity> tbVectorServiceEntities = vectorServiceDao.findByIds(candidateVectorServiceIds.toArray(new String[candidateVectorServiceIds.size()]));
    // Entities are keyed by name and later looked up by the platform vector service id;
    // Collectors.toMap throws IllegalStateException if two entities share a name.
    Map<String, TbVectorServiceEntity> vectorServiceEntityMap = tbVectorServiceEntities.stream()
        .collect(Collectors.toMap(TbVectorServiceEntity::getName, p -> p));
    for (IVectorService vectorService : needScanList) {
      String curVectorId = vectorService.getId();
      TbVectorServiceEntity vectorServiceEntity = vectorServiceEntityMap.get(curVectorId);
      if (vectorServiceEntity == null) {
        logger.warn("更新巡查,服务名称为: " + curVectorId + " 的服务未找到!");
        continue;
      }
      boolean hasUpdate = false;

      List<String> dataServiceIds = vectorService.getDataServiceIds();
      for (String dataServiceId : dataServiceIds) {
        // Uses the static id-to-table map built in this run, unlike layerMap, which maps table
        // names to ids.
        String tableName = idTargetLayerMap.get(dataServiceId);
        // Keyed like updateMap, as in dealRelatedDataServices: "roads" is looked up as "public.roads".
        List<UpdateNodeBean> updateNodeBeanList = updateMap.get(StringUtils.contains(tableName, ".") ? tableName : "public." + tableName);
        if (updateNodeBeanList == null) {
          continue;
        }
        // The entity's last time is a JSON object keyed by data-service id with one timestamp per
        // service; a blank value means no times are recorded.
        JSONObject dataServiceTimes = StringUtils.isNotBlank(vectorServiceEntity.getLastTime())
            ? JSONObject.parseObject(vectorServiceEntity.getLastTime()) : new JSONObject();
        for (UpdateNodeBean node : updateNodeBeanList) {
          // Nodes whose target layer matches no data service stored for this data source are
          // skipped.
          String nodeServiceId = layerMap.get(node.getTargetLayer());
          if (nodeServiceId == null) {
            continue;
          }
          //获取图层的上次更新时间
          Timestamp dataLayerTime = dataServiceTimes.getTimestamp(nodeServiceId);
          /*确实需要更新,没有更新时间或者更新时间在配置记录之后*/
          if (dataLayerTime != null && !node.getOperationTime().after(dataLayerTime)) {
            // A node is skipped only when a time is recorded for its service and the node is not
            // after it; with no recorded time every node qualifies.
            continue;
          }

          // Set before any record is saved, so the vector service is flagged even if the record
          // already lists it.
          hasUpdate = true;
          IDataService dataService = dataServiceManager.get(dataServiceId);
          String id = dataService.getDataSourceId() + "-" + node.getTargetLayer() + "-" +
              node.getOperationTime().getTime() + "-" + MD5.getMD5String(node.getWkt());
          // Reads the current record rather than the snapshot, so a record saved earlier in this
          // run is found here.
          TbAutoUpdateEntity updateEntity = autoUpdateDao.findById(id).orElse(null);
          if (updateEntity != null) {
            String vectorIds = updateEntity.getVectorServiceId() == null ?
                "" : updateEntity.getVectorServiceId();
            // Vector-service ids are kept as one comma-joined string, compared id by id.
            if (!Arrays.asList(vectorIds.split(",")).contains(vectorServiceEntity.getId())) {
              // Appends this vector service's id once: "" becomes "v1", "v1" becomes "v1,v2", and
              // "v1,v2" stays as is when v2 is already listed.
              vectorIds = vectorIds.equals("") ? vectorServiceEntity.getId() :
                  vectorIds + "," + vectorServiceEntity.getId();
              updateEntity.setVectorServiceId(vectorIds);
              updateEntity.setDataServiceId(dataService.getId());
              updateEntity.setDataServiceName(dataService.getName());
              autoUpdateDao.save(updateEntity);
            }
          } else {
            //3.如果不在切片实体列表中，同时也不在被删除的切片id索引
            // 中，则创建一个实体添加进去
            if (updateIds.contains(id) && !updateVectorIdIsNullList.contains(id)) {
              // Skipped when the id was in the snapshot taken before this pass but was not among
              // the records without a vector-service id.
              continue;
            }
            TbAutoUpdateEntity entity =
                new TbAutoUpdateEntity(id, node.getTargetLayer(), node.getWkt(), node.getOperationTime());
            entity.setDataServiceId(dataService.getId());
            entity.setVectorServiceId(vectorServiceEntity.getId());
            entity.setDataServiceName(dataService.getName());
            autoUpdateDao.save(entity);
            // Only new records are counted; extending an existing record adds nothing to the
            // total.
            totalNewRecords++;
          }
        }
      }
      // The entity is saved only when the flag turns on from null or false.
      if (vectorServiceEntity != null &&
          (vectorServiceEntity.getHasUpdate() == null || !vectorServiceEntity.getHasUpdate()) &&
          hasUpdate) {
        vectorServiceEntity.setHasUpdate(hasUpdate);
        vectorServiceDao.save(vectorServiceEntity);
      }
    }

    return totalNewRecords;
  }

}
