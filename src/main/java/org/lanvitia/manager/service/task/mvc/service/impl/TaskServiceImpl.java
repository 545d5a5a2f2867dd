/*
 * Manages tile pre-cut ("预热"), update, rollback and area-statistics jobs for map and data
 * services. Each add method builds a TbCutTaskGroupEntity row and a list of tile dispatch tasks
 * from the engine's IVectorService, wraps them in a TileDispatchTaskGroup and hands it to the
 * shared TileDispatchTaskManager singleton. The row is committed as WAITING in its own transaction
 * before the group is queued. The group's callbacks then move the row, and for updates the
 * timeline row, through WORKING to a final status, and each publishes a TaskMsg on one topic.
 * Listing, pausing, stopping, deleting and reordering work on the same rows and, where needed, on
 * the engine queue and stored tiles.
 */
package org.lanvitia.manager.service.task.mvc.service.impl;

import com.alibaba.fastjson.JSON;
import com.northpool.gis.vector_cut.screenloction.enums.LAYER_TYPE;
import com.northpool.resources.datasource.MongodbDataSource;
import com.northpool.service.client.Client;
import com.northpool.service.config.data_service.IDataService;
import com.northpool.service.config.data_source.IDataSourceInService;
import com.northpool.service.config.vector_service.IVectorService;
import com.northpool.service.config.vector_service.layer.ILayer;
import com.northpool.service.config.vector_service.layer.LayerBean;
import com.northpool.service.config.vector_service.utfgrid.IUtfgridInfo;
import com.northpool.service.config.vector_service.utfgrid.UtfgridInfoBean;
import com.northpool.service.config.vector_service.utfgrid.UtfgridInfoShell;
import com.northpool.service.manager.data_service.IDataServiceManager;
import com.northpool.service.manager.task.ITileDispatchTask;
import com.northpool.service.manager.task.exception.TaskIsRunningException;
import com.northpool.service.manager.task.exception.TaskNotFoundException;
import com.northpool.service.manager.vector_service.IVectorServiceManager;
import com.northpool.spatial.Constants;
import com.northpool.spatial.grid.Grid;
import com.northpool.tiledispatch.task.TileDispatchTaskManager;
import com.northpool.tiledispatch.task.group.TileDispatchTaskGroup;
import com.northpool.tiledispatch.task.task.AreaLabelCutTask;
import com.northpool.tiledispatch.task.task.AreaUnionCutTask;
import com.northpool.tiledispatch.task.task.FeatureTileCutTask;
import com.northpool.tiledispatch.task.task.TileLayerCutTask;
import com.northpool.tiledispatch.task.task.TileServerCutTask;
import com.northpool.tiledispatch.task.task.UpdateRollbackTask;
import com.northpool.tiledispatch.task.task.UtfgridTileCutTask;
import com.northpool.tiledispatch.task.task.update.TileLayerUpdateTask;
import com.northpool.tiledispatch.task.task.update.TileServerUpdateTask;
import com.northpool.tiledispatch.task.task.update.UtfgridTileUpdateTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.lanvitia.manager.base.exception.BusinessException;
import org.lanvitia.manager.base.orm.query.QuerySpecification;
import org.lanvitia.manager.config.MapServerClient;
import org.lanvitia.manager.config.ProjectConfig;
import org.lanvitia.manager.service.data.mvc.dao.TbDataServiceDao;
import org.lanvitia.manager.service.data.mvc.dto.TbDataServiceEntity;
import org.lanvitia.manager.service.sync.mvc.service.ISyncService;
import org.lanvitia.manager.service.task.mvc.bean.MsgSourceType;
import org.lanvitia.manager.service.task.mvc.bean.TaskMsg;
import org.lanvitia.manager.service.task.mvc.bean.TaskQueryBean;
import org.lanvitia.manager.service.task.mvc.dao.TbTaskGroupDao;
import org.lanvitia.manager.service.task.mvc.dao.VTbTaskGroupDao;
import org.lanvitia.manager.service.task.mvc.dto.TbCutTaskGroupEntity;
import org.lanvitia.manager.service.task.mvc.dto.VTbCutTaskGroupEntity;
import org.lanvitia.manager.service.task.mvc.service.ITaskService;
import org.lanvitia.manager.service.update.mvc.dao.TbDataTimeLineDao;
import org.lanvitia.manager.service.update.mvc.dao.TbVectorTimelineDao;
import org.lanvitia.manager.service.update.mvc.dto.TbDataTimelineEntity;
import org.lanvitia.manager.service.update.mvc.dto.TbVectorTimelineEntity;
import org.lanvitia.manager.service.vector.mvc.bean.CutConfig;
import org.lanvitia.manager.service.vector.mvc.dao.TbVectorServiceDao;
import org.lanvitia.manager.service.vector.mvc.dto.TbVectorServiceEntity;
import org.lanvitia.manager.style.mvc.bean.LayerFilter;
import org.lanvitia.manager.style.mvc.bean.LevelFilter;

@Service
@Transactional
public class TaskServiceImpl implements ITaskService {

    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * With required = false Spring leaves this field null when no TbTaskGroupDao bean exists, and
     * the methods below use it without a null check.
     */
    @Autowired(required = false)
    private TbTaskGroupDao taskDao;
    @Autowired
    private VTbTaskGroupDao vTaskDao;
    /**
     * Supplies the engine Client used for the vector service, data service and datasource
     * managers.
     */
    @Autowired
    private MapServerClient msClient;
    /**
     * Publishes TaskMsg status changes to subscribers of TOPIC_CUT_TASK.
     */
    @Autowired
    private SimpMessagingTemplate msgTemplate;
    /**
     * Used only by the saveXxxAndCommit helpers, which start, commit and roll back REQUIRES_NEW
     * transactions by hand.
     */
    @Autowired
    private PlatformTransactionManager transactionManager;
    @Autowired
    private TbDataTimeLineDao dataTimeLineDao;
    @Autowired
    private TbVectorTimelineDao vectorTimelineDao;
    @Autowired
    private ProjectConfig projectConfig;
    @Lazy
    @Autowired
    private ISyncService syncService;

    @Autowired
    private TbVectorServiceDao vectorServiceDao;
    @Autowired
    private TbDataServiceDao dataServiceDao;

    /**
     * Every TaskMsg sent by this class goes to this destination through msgTemplate.
     */
    private static final String TOPIC_CUT_TASK = "/topic/cutTask";
    /**
     * Separates the two ends of a level range such as "3-5", and the level from the layer name in
     * the filter-map keys that addCutFilters builds, such as "4-roads".
     */
    private final String LEVEL_SEPARATOR = "-";

    /**
     * Move types accepted by sortTask. They are compared with equals against the boxed argument,
     * so a null or unknown type matches none of them and sortTask changes nothing.
     */
    private final Integer MOVE_TOP = 0;
    private final Integer MOVE_UP = 1;
    private final Integer MOVE_DOWN = 2;
    private final Integer MOVE_BOTTOM = 3;

    /**
     * Pages the task view with a ';'-joined QuerySpecification filter string built from the query
     * bean. Deleted rows are excluded in every branch. Keyword and service type narrow the result
     * when given. A status is matched exactly when given. When startTime is given without a
     * status, a QOR_ status clause for 0 and 1 is added instead.
     */
    @Override
    public Page<VTbCutTaskGroupEntity> getTaskList(TaskQueryBean filter) {

        // PageRequest.of takes int arguments, so a null pageIndex or rows fails with
        // NullPointerException when unboxed. As in Spring Data, pageIndex counts from zero.
        Integer pageIndex = filter.getPageIndex();
        Integer rows = filter.getRows();
        String keyword = filter.getKeyWord();

        Integer status = filter.getStatus();
        Integer serviceType = filter.getServiceType();
        Long startTime = filter.getStartTime();

        List<String> params = new ArrayList<>();
        // params always holds this entry, so the isEmpty check below always passes and a
        // specification is always built.
        params.add("Q_isDelete_N_NE=" + TbCutTaskGroupEntity.DELETED);

        if (StringUtils.isNotEmpty(keyword)) {
            params.add("Q_serviceName_S_LK=" + keyword);
            params.add("Q_isDelete_N_NE=" + TbCutTaskGroupEntity.DELETED);
        }

        if (serviceType != null) {
            params.add("Q_serviceType_N_EQ=" + serviceType);
        }

        // Only in this branch does the status filter depend on startTime. Without startTime, a
        // null status adds no status clause, and every non-deleted status is returned.
        if (startTime != null) {
            params.add("Q_startTime_D_GE=" + startTime);
            if (status != null) {
                params.add("Q_status_N_EQ=" + status);
            } else {
                // When startTime is given without a status, this branch appends the QOR_ clause
                // for statuses 0 and 1. It then repeats the deletion clause, and the keyword and
                // type clauses when present, so the joined string carries those clauses twice.
                // QuerySpecification decides how the clauses combine.
                params.add("QOR_status_N_IN=0,1;");
                params.add("Q_isDelete_N_NE=" + TbCutTaskGroupEntity.DELETED);
                if (StringUtils.isNotEmpty(keyword)) {
                    params.add("Q_serviceName_S_LK=" + keyword);
                    params.add("Q_isDelete_N_NE=" + TbCutTaskGroupEntity.DELETED);
                }

                if (serviceType != null) {
                    params.add("Q_serviceType_N_EQ=" + serviceType);
                }
            }

        } else {
            if (status != null) {
                params.add("Q_status_N_EQ=" + status);
            }
        }

        QuerySpecification specification = null;
        if (!params.isEmpty()) {
            specification = new QuerySpecification<>(StringUtils.join(params, ";"));
        }

        // Default order: status ascending, then the queue position column sort ascending, then
        // newest startTime first.
        Sort sort = Sort.by(Sort.Direction.ASC, "status", "sort");
        sort = sort.and(Sort.by(Sort.Direction.DESC, "startTime"));
        // A caller-supplied field with a non-null sortType replaces all three default orders
        // rather than adding to them. A sortType equal to TaskQueryBean.SORT_ASC gives ascending
        // order, and any other value gives descending.
        if (StringUtils.isNotEmpty(filter.getSortField()) && filter.getSortType() != null) {
            sort = Sort.by(TaskQueryBean.SORT_ASC.equals(filter.getSortType()) ? Sort.Direction.ASC : Sort.Direction.DESC,
                    filter.getSortField());
        }

        return vTaskDao.findAll(specification, PageRequest.of(pageIndex, rows, sort));
    }

    /**
     * 暂停所有未完成的任务
     *
     */
    @Override
    public void initTask() {

        // 暂停之前的已开始任务
        int[] status = new int[]{TbCutTaskGroupEntity.STATUS_WORKING, TbCutTaskGroupEntity.STATUS_WAITING,
                TbCutTaskGroupEntity.STATUS_PAUSE};
        // The same three statuses go to all four DAO calls. Task rows are paused first, then the
        // task, data timeline and vector timeline DAOs each run failUpdateAndBackTask on them.
        taskDao.pauseTaskByStatus(status);
        taskDao.failUpdateAndBackTask(status);
        dataTimeLineDao.failUpdateAndBackTask(status);
        vectorTimelineDao.failUpdateAndBackTask(status);

        logger.info("已暂停未完成的任务");
    }

    @Override
    public String getTaskLog(String taskId) {
        // Returns null both when no row has this id and when the row has no log.
        Optional<TbCutTaskGroupEntity> optional = taskDao.findById(taskId);
        if (optional.isPresent()) {
            return optional.get().getLog();
        }
        return null;
    }

    @Override
    public boolean getTaskStatus(String taskId) {
        // True means the task exists and is neither waiting nor working, for example succeeded,
        // failed, paused or stopped. A missing task gives false. An existing row with a null
        // status throws NullPointerException at intValue().
        Optional<TbCutTaskGroupEntity> optional = taskDao.findById(taskId);
        if (optional.isPresent()) {
            return (optional.get().getStatus().intValue() != TbCutTaskGroupEntity.STATUS_WAITING)
                    && (optional.get().getStatus().intValue() != TbCutTaskGroupEntity.STATUS_WORKING);
        }
        return false;
    }

    @Override
    public void deleteTask(String taskIds) throws BusinessException {
        // taskIds is a comma-separated id list such as "t1,t2". The raw string goes into the IN
        // filter, and the split array goes to the two DAO calls at the end.
        String[] ids = taskIds.split(",");

        List<TbCutTaskGroupEntity> tasks = taskDao.findAll(new QuerySpecification("Q_id_S_IN=" + taskIds));

        // Tiles are removed before the rows are deleted because deleteTileByTask reads the task
        // view by id and throws BusinessException when the row is missing. That exception stops
        // the loop before any row is deleted, and since it is unchecked it also rolls back the
        // surrounding transaction.
        for (TbCutTaskGroupEntity task : tasks) {
            // 未成功的任务同时删除其瓦片
            if (!TbCutTaskGroupEntity.STATUS_SUCCESS.equals(task.getStatus())) {

                deleteTileByTask(task.getId());
            }
        }

        // Both calls get the same id array. Row deletion runs before updateStatusByDeleteIds.
        taskDao.deleteByIds(ids);
        taskDao.updateStatusByDeleteIds(ids);
    }

    @Override
    public void deleteTaskByServiceIds(String serviceIds) {
        // serviceIds is passed into the IN filter unchanged, so it must already be a
        // comma-separated list.
        String filter = "Q_serviceId_S_IN=" + serviceIds;
        List<TbCutTaskGroupEntity> tasks = taskDao.findAll(new QuerySpecification(filter));
        if (tasks.isEmpty()) {
            return;
        }

        // Joins the ids with commas and no trailing comma. For example, tasks t1, t2, t3 give
        // "t1,t2,t3", the format that deleteTask splits.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < tasks.size(); i++) {
            sb.append(i == 0 ? tasks.get(i).getId() : ("," + tasks.get(i).getId()));
        }

        // Called through this rather than the proxy, so deleteTask runs inside this method's
        // transaction. Its tile deletion and row removal therefore commit or roll back together
        // with the caller.
        this.deleteTask(sb.toString());
    }

    @Override
    public boolean isTaskExist(String serviceId) {
        // A service counts as busy while any non-deleted task for it is working, paused or
        // waiting. The three status constants are joined with commas into one IN clause, followed
        // by the deletion clause.
        Integer[] status = new Integer[] { TbCutTaskGroupEntity.STATUS_WORKING, TbCutTaskGroupEntity.STATUS_PAUSE,
                TbCutTaskGroupEntity.STATUS_WAITING };
        String filter = "Q_serviceId_S_EQ=" + serviceId + ";Q_status_N_IN=" + StringUtils.join(status, ",") + ";Q_isDelete_N_NE="
                + TbCutTaskGroupEntity.DELETED;
        return taskDao.count(new QuerySpecification(filter)) > 0;
    }

    @Override
    public void pauseTask(String taskId) {
        // The row becomes PAUSE before the engine is asked to pause. An engine exception is only
        // logged, so the row stays PAUSE even when taskManager.pause throws.
        taskDao.updateStatus(taskId, TbCutTaskGroupEntity.STATUS_PAUSE, null);

        TileDispatchTaskManager taskManager = TileDispatchTaskManager.getInstance();
        try {
            taskManager.pause(taskId);
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
        }
    }

    @Override
    public void startTask(String taskId) {
        // Reads the view rather than the table because the view supplies serviceName, serviceAlias
        // and the conversion toTbCutTaskGroupEntity used below.
        Optional<VTbCutTaskGroupEntity> optional = vTaskDao.findById(taskId);
        if (!optional.isPresent()) {
            throw new BusinessException("任务不存在");
        }
        VTbCutTaskGroupEntity task = optional.get();
        // Data-service cuts look the engine service up by serviceId, and every other type by
        // serviceName. serviceAlias appears only in the error text.
        String serviceId = TbCutTaskGroupEntity.DATA_SERVICE_CUT.equals(task.getServiceType()) ? task.getServiceId()
                : task.getServiceName();
        Client client = msClient.getClient();
        IVectorServiceManager vectorServiceManager = client.getVectorServiceManager();
        IVectorService vectorService = vectorServiceManager.get(serviceId);
        if (vectorService == null) {
            throw new BusinessException("引擎无法找到名为\"" + task.getServiceAlias() + "\"的服务");
        }

        try {
            // Restarts with resume=true, the task's own id and its stored config. The private
            // addCutTask saves the same row again as WAITING, with a new sort at the end of the
            // queue, and deletes no tiles. Any exception marks the row FAILURE with the exception
            // message as its log. A full queue returns null without an exception and leaves the
            // row as it was.
            addCutTask(vectorService, task.getServiceName(), task.toTbCutTaskGroupEntity(), true);
        } catch (Exception e) {
            taskDao.finish(task.getId(), TbCutTaskGroupEntity.STATUS_FAILURE, new Date(), e.getMessage());
        }
    }

    @Override
    public void stopTask(String taskId) {
        // The row is finished as STOP with an end time before the engine cancel. A failing cancel
        // is only logged, so the row stays STOP.
        taskDao.finish(taskId, TbCutTaskGroupEntity.STATUS_STOP, new Date());
        TileDispatchTaskManager taskManager = TileDispatchTaskManager.getInstance();
        try {
            taskManager.cancel(taskId);
        } catch (Exception e) {
            logger.warn("停止任务出错：", e);
        }
    }

    /**
     * Drops the stored tiles of one service and clears the saved CutConfig of the task linked to
     * that service. type picks the branch: VECTOR_SERVICE_CUT looks the map service up by
     * serviceName, and any other value looks the data service up by serviceId. A service the
     * engine does not return is a no-op. Failures inside a drop step become BusinessException,
     * which rolls back the surrounding transaction.
     */
    private void deleteTileByService(String serviceId, String serviceName, Integer type) {
        IVectorServiceManager vectorServiceManager = msClient.getClient().getVectorServiceManager();
        IDataServiceManager dataServiceManager = msClient.getClient().getDataServiceManager();

        if (TbCutTaskGroupEntity.VECTOR_SERVICE_CUT.equals(type)) {
            IVectorService vectorService = vectorServiceManager.get(serviceName);
            if (vectorService == null) {
                return;
            }

            if (vectorService.getStorageInfo() != null) {
                try {
                    logger.debug("删除任务所属瓦片");

                    // The tiles are dropped first, then the storage info is detached from the
                    // engine service object. The detached state reaches the engine only through
                    // the update call after the UTFGrid step.
                    vectorService.getStorageInfo().drop();
                    vectorService.addStorageInfo(null);

                    // The task row to reset is found through the service entity's taskId, not
                    // through the caller. A missing entity or task throws RuntimeException, and
                    // the catch turns it into BusinessException.
                    TbVectorServiceEntity vectorServiceEntity = vectorServiceDao.findById(serviceId)
                            .orElseThrow(() -> new RuntimeException("未找到地图服务"));

                    TbCutTaskGroupEntity taskEntity = this.taskDao.findById(vectorServiceEntity.getTaskId())
                            .orElseThrow(() -> new RuntimeException("未找到预热任务"));

                    taskEntity.setConfig(null);

                    taskDao.save(taskEntity);

                } catch (Exception e) {
                    throw new BusinessException("引擎删除瓦片出错，" + e.getMessage());
                }
            }

            // The UTFGrid storage is dropped only when both the UTFGrid info and its storage info
            // exist. The info is then removed from the service object.
            if (vectorService.getUtfgridInfo() != null && vectorService.getUtfgridInfo().getStorageInfo() != null) {
                try {
                    logger.debug("删除任务所属UTFGrid");
                    vectorService.getUtfgridInfo().getStorageInfo().drop();
                    vectorService.addUtfgridInfo(null);
                } catch (Exception e) {
                    throw new BusinessException("引擎删除utfgrid瓦片出错，" + e.getMessage());
                }
            }

            // A failed engine update is only logged, so tiles already dropped stay dropped and no
            // exception reaches the caller.
            try {
                msClient.getClient().getVectorServiceManager().update(vectorService);
            } catch (Exception e) {
                logger.error("更新底图服务失败", e);
            }
        } else {
            // Data services are looked up by id, unlike the map-service branch above, which uses
            // the name.
            IDataService dataService = dataServiceManager.get(serviceId);
            if (dataService == null) {
                return;
            }

            if (dataService.getStorageInfo() != null) {
                try {
                    // Unlike the map-service branch, the storage info is kept. After the drop, its
                    // start and end levels are cleared, the same object is added back and the
                    // service is pushed to the engine with update, all before the task row is
                    // reset.
                    dataService.getStorageInfo().drop();
                    dataService.getStorageInfo().getBean().setStartLevel(null);
                    dataService.getStorageInfo().getBean().setEndLevel(null);

                    dataService.addStorageInfo(dataService.getStorageInfo());
                    msClient.getClient().getDataServiceManager().update(dataService);

                    TbDataServiceEntity dataServiceEntity = dataServiceDao.findById(serviceId)
                            .orElseThrow(() -> new RuntimeException("未找到数据服务"));

                    TbCutTaskGroupEntity taskEntity = this.taskDao.findById(dataServiceEntity.getTaskId())
                            .orElseThrow(() -> new RuntimeException("未找到预热任务"));

                    taskEntity.setConfig(null);

                    taskDao.save(taskEntity);

                } catch (Exception e) {
                    throw new BusinessException("引擎删除瓦片出错，" + e.getMessage());
                }
            }
        }
    }

    /**
     * Resolves a task id to its service id, name and type through the view, then drops that
     * service's tiles. It is used by deleteTask and by the cut groups' onCancel callback. A
     * missing view row throws BusinessException.
     */
    private void deleteTileByTask(String taskId) {
        Optional<VTbCutTaskGroupEntity> optional = vTaskDao.findById(taskId);
        if (!optional.isPresent()) {
            throw new BusinessException("未找到该任务");
        }

        VTbCutTaskGroupEntity task = optional.get();

        this.deleteTileByService(task.getServiceId(), task.getServiceName(), task.getServiceType());

    }

    @Override
    public void reTryTask(String taskId) {
        // Same path as startTask, including resume=true and the reuse of the existing row.
        this.startTask(taskId);
    }

    /**
     * Creates a new cut task row from cutConfig and queues it. The name is "预热_" followed by a
     * 14-digit yyyyMMddHHmmss timestamp. A new SimpleDateFormat is made per call, so no formatter
     * is shared between threads.
     */
    @Override
    public String addCutTask(IVectorService vectorService, String id, String name, CutConfig cutConfig, Integer serviceType)
            throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");

        TbCutTaskGroupEntity taskInfo = new TbCutTaskGroupEntity();
        taskInfo.setId(UUID.randomUUID().toString());
        taskInfo.setServiceId(id);
        taskInfo.setName("预热_" + format.format(new Date()));
        taskInfo.setServiceType(serviceType);
        // SERVICE_DATA maps to DATA_SERVICE_CUT, and any other serviceType maps to
        // VECTOR_SERVICE_CUT. serviceType must be non-null because equals is called on it.
        taskInfo.setType(serviceType.equals(TbCutTaskGroupEntity.SERVICE_DATA) ? TbCutTaskGroupEntity.DATA_SERVICE_CUT
                : TbCutTaskGroupEntity.VECTOR_SERVICE_CUT);
        taskInfo.setStartTime(new Date());
        // The config is stored as JSON, and the private addCutTask always rebuilds it from the
        // row. New cuts, startTask and reTryTask therefore read settings the same way.
        taskInfo.setConfig(JSON.toJSONString(cutConfig));
        taskInfo.setIsDelete(TbCutTaskGroupEntity.NOTDELETED);

        // getIsAppend returns a Boolean that is unboxed here, so it must be non-null. Without
        // append, the service's existing tiles are dropped first and the tasks start with
        // resume=false. With append, the old tiles stay and resume=true is passed.
        if (!cutConfig.getIsAppend()) {
            this.deleteTileByService(id, name, serviceType);
        }

        try {
            // name is passed as the serviceAlias that appears in every TaskMsg for this task.
            return addCutTask(vectorService, name, taskInfo, cutConfig.getIsAppend());
        } catch (Exception e) {
            // Deletes the row by id and rethrows the failure wrapped in a checked Exception whose
            // cause is the original.
            taskDao.deleteByIds(new String[] { taskInfo.getId() });
            throw new Exception(e);
        }
    }

    /**
     * Shared by new cuts and restarts, and always returns without throwing for bad input. An
     * unreadable config or an unresolvable cache datasource saves the row as FAILURE, sends a
     * failure message and returns the id. A full queue returns null without saving. Otherwise the
     * row is committed as WAITING at the end of the queue, the group is queued and the id is
     * returned.
     */
    private String addCutTask(IVectorService vectorService, String serviceAlias, TbCutTaskGroupEntity taskInfo, boolean resume)
            throws Exception {
        String taskId = taskInfo.getId();
        String cacheDatasourceId = null;
        Integer beginLevel = null;
        Integer endLevel = null;
        List<LevelFilter> filters;
        Boolean pick = false;
        Boolean hasCacheDatasource = false;

        CutConfig config = null;
        try {
            // A null config, a parse error or a cutLevel with fewer than two entries all land in
            // this catch. For example, cutLevel [4] throws ArrayIndexOutOfBoundsException when
            // index 1 is read.
            config = JSON.parseObject(taskInfo.getConfig(), CutConfig.class);
            cacheDatasourceId = config.getCacheDatasourceId();
            beginLevel = config.getCutLevel()[0];
            endLevel = config.getCutLevel()[1];
            filters = config.getStyleFilters();
            pick = config.getPick();
            hasCacheDatasource = StringUtils.isNotEmpty(config.getCacheDatasourceId());
        } catch (Exception e) {
            taskInfo.setStatus(TbCutTaskGroupEntity.STATUS_FAILURE);
            taskInfo.setLog("配置信息缺失或错误");
            logger.error("配置信息缺失或错误:", e);
            taskDao.save(taskInfo);

            msgTemplate.convertAndSend(TOPIC_CUT_TASK, new TaskMsg(serviceAlias, TbCutTaskGroupEntity.STATUS_FAILURE));
            return taskId;
        }

        // The engine grid tree is shared by every tile task built below.
        Grid grid = vectorService.getGridTree();

        MongodbDataSource mongodbDataSource;
        try {
            // A null datasource, or a bean of a class other than MongodbDataSource, throws here
            // and ends in the catch.
            IDataSourceInService datasource = msClient.getClient().getDataSourcesManager().get(cacheDatasourceId);
            mongodbDataSource = (MongodbDataSource) datasource.getBean();

        } catch (Exception e) {
            taskInfo.setStatus(TbCutTaskGroupEntity.STATUS_FAILURE);
            taskInfo.setLog("数据源错误：数据源不存在或信息解析错误");
            logger.error("数据源错误：" + cacheDatasourceId, e);
            taskDao.save(taskInfo);

            msgTemplate.convertAndSend(TOPIC_CUT_TASK, new TaskMsg(serviceAlias, TbCutTaskGroupEntity.STATUS_FAILURE));
            return taskId;
        }

        TileDispatchTaskManager taskManager = TileDispatchTaskManager.getInstance();
        // When taskManager.isEnough(0) is false, null is returned before any status or sort is
        // written. A new task then has no row yet, and a restarted task keeps its old row
        // unchanged.
        if (!taskManager.isEnough(0)) {
            logger.info("任务队列已满");
            return null;
        }

        // The sort value is one more than the current maximum, so the task goes to the end: a
        // maximum of 7 gives 8, and no rows gives 0. The commit happens in its own transaction
        // before the group exists, so callbacks that run later find the row.
        taskInfo.setStatus(TbCutTaskGroupEntity.STATUS_WAITING);
        Integer maxSort = taskDao.findMaxSort();
        taskInfo.setSort(maxSort == null ? 0 : (maxSort + 1));
        saveTaskAndCommit(taskInfo);

        List<ITileDispatchTask> tasks = new ArrayList<>();

        // From here on, a failure throws BusinessException while the WAITING row is already
        // committed. The public addCutTask then deletes the row by id, while startTask marks it
        // FAILURE.
        try {
            Integer serviceType = taskInfo.getServiceType();
            if (TbCutTaskGroupEntity.DATA_SERVICE_CUT.equals(serviceType)) {

                // For append mode, cutLevel also carries a third and fourth entry.
                if (config.getIsAppend()) {
                    // Append worked example: cutLevel [3,5,12,14] queues ranges 3–5 and 12–14,
                    // while [5,5,12,14] skips the first range because its two ends are equal.
                    if (!beginLevel.equals(endLevel)) {
                        addDataCutTask(vectorService, resume, tasks, grid, mongodbDataSource, beginLevel, endLevel);
                    }
                    if (!config.getCutLevel()[2].equals(config.getCutLevel()[3])) {
                        addDataCutTask(vectorService, resume, tasks, grid, mongodbDataSource, config.getCutLevel()[2], config.getCutLevel()[3]);
                    }
                } else {
                    // Without append, one layer cut plus its label task covers
                    // beginLevel..endLevel.
                    addDataCutTask(vectorService, resume, tasks, grid, mongodbDataSource, beginLevel, endLevel);
                }
            } else {
                // Map services: style filters are written onto the engine layer levels before the
                // single server-wide cut task over beginLevel..endLevel is built, so the task cuts
                // with those filters applied.
                addCutFilters(filters, vectorService, beginLevel, endLevel);

                TileServerCutTask serverCutTask = new TileServerCutTask(vectorService.getId(), vectorService, grid, mongodbDataSource,
                        beginLevel, endLevel);
                serverCutTask.setResume(resume);
                tasks.add(serverCutTask);
            }
        } catch (Exception e) {
            throw new BusinessException("添加任务出错," + e.getMessage());
        }

        // Boolean.TRUE.equals treats a null pick as false, so no UTFGrid work is added.
        if (Boolean.TRUE.equals(pick)) {
            Integer tileSource = config.getTileSource();

            Integer sampling = config.getPickMode();
            // The union fields are joined with commas: ["name","code"] gives "name,code", and a
            // null list gives null from StringUtils.join.
            String mergeFields = StringUtils.join(config.getUnionField(), ",");
            Integer[] pickLevel = config.getPickLevel();

            // The UTFGrid info is attached to the engine service object before the UTFGrid cut
            // task over pickLevel[0]..pickLevel[1] is built from it.
            UtfgridInfoBean utfgridInfoBean = new UtfgridInfoBean(sampling, mergeFields, null, null, null);
            IUtfgridInfo utfgridInfo = new UtfgridInfoShell(msClient.getClient(), utfgridInfoBean);
            vectorService.addUtfgridInfo(utfgridInfo);

            UtfgridTileCutTask task = new UtfgridTileCutTask(vectorService.getId(), vectorService, mongodbDataSource,
                    pickLevel[0], pickLevel[1]);
            task.setResume(resume);
            
            // A layer source with a non-blank sourceDataId reads that data storage. Otherwise the
            // service's own storage is used only when tileSource is SOURCE_SERVICE.
            // getTileSource() is dereferenced here, so pick mode needs a non-null tile source.
            if(config.getTileSource().equals(CutConfig.SOURCE_LAYER) && StringUtils.isNotBlank(config.getSourceDataId()) ) {
			    task.setUseDataStorageId(config.getSourceDataId());
            }else {
            	task.setUseServiceStorage(CutConfig.SOURCE_SERVICE.equals(tileSource));
            }
            tasks.add(task);

            // For a layer tile source with no cache datasource id, the first task in the list,
            // which is the tile cut added above, is dropped. Only the UTFGrid task then runs.
            // hasCacheDatasource is true whenever cacheDatasourceId is non-empty.
            if (CutConfig.SOURCE_LAYER.equals(tileSource) && !hasCacheDatasource) {
                // remove(0) drops one entry only. For a data-service cut that also added a label
                // task, or two append ranges, the entries after index 0 stay in the list ahead of
                // the UTFGrid task.
                tasks.remove(0);
            }
        }

        // The source application comes from the map-service entity's sourceApp when such an entity
        // exists, even if that value is null. Otherwise it comes from the data-service entity's
        // non-blank source, and otherwise it stays "".
        String sourceApp = "";

        TbVectorServiceEntity vectorServiceEntity = vectorServiceDao.findById(vectorService.getId()).orElse(null);
        if (vectorServiceEntity != null) {
            sourceApp = vectorServiceEntity.getSourceApp();
        } else {
            TbDataServiceEntity dataServiceEntity = dataServiceDao.findById(vectorService.getId()).orElse(null);
            if (dataServiceEntity != null && StringUtils.isNotBlank(dataServiceEntity.getSource())) {
                sourceApp = dataServiceEntity.getSource();
            }
        }

        // A separate copy is needed because sourceApp is reassigned above, and lambdas may capture
        // only effectively final locals.
        String finalSourceApp = sourceApp;

        // The group is keyed by the engine service id. Every group message is logged and passed to
        // taskDao.updateLog for this task's row.
        TileDispatchTaskGroup group = new TileDispatchTaskGroup(vectorService.getId(), tasks);
        group.setLogger((message) -> {
            logger.info("预热任务" + taskId + "：" + message);
            taskDao.updateLog(taskId, message);
        });
        // Each status callback first writes the row, start time with WORKING or end time with a
        // final status, then sends the TaskMsg and reports the same status to the source
        // application. Pause writes nothing, because pauseTask has already set PAUSE.
        group.onStart(() -> {
            logger.info("预热任务" + taskId + "开始执行");
            taskDao.start(taskId, TbCutTaskGroupEntity.STATUS_WORKING, new Date());
            msgTemplate.convertAndSend(TOPIC_CUT_TASK, new TaskMsg(serviceAlias, TbCutTaskGroupEntity.STATUS_WORKING));
            syncService.sendCutStatus(finalSourceApp, taskId, TbCutTaskGroupEntity.STATUS_WORKING);
        });
        group.onError(() -> {
            logger.error("预热任务" + taskId + "执行出错");
            taskDao.finish(taskId, TbCutTaskGroupEntity.STATUS_FAILURE, new Date());
            msgTemplate.convertAndSend(TOPIC_CUT_TASK, new TaskMsg(serviceAlias, TbCutTaskGroupEntity.STATUS_FAILURE));
            syncService.sendCutStatus(finalSourceApp, taskId, TbCutTaskGroupEntity.STATUS_FAILURE);
        });
        group.onSuccess(() -> {
            logger.info("预热任务" + taskId + "执行成功");
            taskDao.finish(taskId, TbCutTaskGroupEntity.STATUS_SUCCESS, new Date());
            msgTemplate.convertAndSend(TOPIC_CUT_TASK, new TaskMsg(serviceAlias, TbCutTaskGroupEntity.STATUS_SUCCESS));
            syncService.sendCutStatus(finalSourceApp, taskId, TbCutTaskGroupEntity.STATUS_SUCCESS);
        });
        group.onPause(() -> {
            logger.info("预热任务" + taskId + "已暂停");
            msgTemplate.convertAndSend(TOPIC_CUT_TASK, new TaskMsg(serviceAlias, TbCutTaskGroupEntity.STATUS_PAUSE));
            syncService.sendCutStatus(finalSourceApp, taskId, TbCutTaskGroupEntity.STATUS_PAUSE);
        });
        group.onCancel(() -> {
            logger.info("预热任务" + taskId + "已取消");
            // A cancelled cut drops its service's stored tiles before notifying. If the view row
            // is gone, deleteTileByTask throws BusinessException, and the stop message and sync
            // report that follow are not sent.
            this.deleteTileByTask(taskId);
            msgTemplate.convertAndSend(TOPIC_CUT_TASK, new TaskMsg(serviceAlias, TbCutTaskGroupEntity.STATUS_STOP));
            syncService.sendCutStatus(finalSourceApp, taskId, TbCutTaskGroupEntity.STATUS_STOP);
        });
        // init is called before the group is handed over. The taskId it is stored under is the key
        // later used by pause, cancel and setOrder.
        group.init();

        taskManager.addTask(taskId, group);

        return taskId;
    }

    /**
     * Reorders a queued task by rewriting the sort column and mirrors the change in the engine
     * queue through setOrder. A missing task throws BusinessException, and an unknown type does
     * nothing.
     */
    @Override
    public void sortTask(String taskId, Integer type) throws TaskNotFoundException, TaskIsRunningException {
        Optional<TbCutTaskGroupEntity> optional = taskDao.findById(taskId);
        if (!optional.isPresent()) {
            throw new BusinessException("ID为 \"" + taskId + "\" 的任务不存在");
        }

        TileDispatchTaskManager taskManager = TileDispatchTaskManager.getInstance();
        int sort;
        int curTaskIndex;
        if (MOVE_TOP.equals(type)) {
            Integer minSort = taskDao.findMinSort();
            // Top: one less than the current minimum, so a minimum of 0 gives -1. The task sorts
            // first without renumbering the others, and the engine moves it to position 0.
            sort = minSort == null ? 0 : (minSort - 1);
            taskDao.updateSort(taskId, sort);
            taskManager.setOrder(taskId, 0);
        } else if (MOVE_UP.equals(type)) {
            // Up: swaps sort values with the task that findLastTask returns for curSort, so values
            // 5 and 3 become 3 and 5. A task without a sort value, or without such a neighbour, is
            // left unchanged.
            Integer curSort = optional.get().getSort();
            if (curSort == null) {
                return;
            }

            Map<String, Object> lastTask = taskDao.findLastTask(curSort);
            if (lastTask == null || lastTask.get("sort") == null) {
                return;
            }

            List<TbCutTaskGroupEntity> queuingTasks = taskDao.findQueuingTasks();
            // indexOf uses the entity's equals and gives -1 when the task is not among the queuing
            // tasks. The index is read before any sort value changes.
            curTaskIndex = queuingTasks.indexOf(optional.get());

            taskDao.updateSort((String) lastTask.get("id"), curSort);
            taskDao.updateSort(taskId, (Integer) lastTask.get("sort"));

            // The engine call moves the neighbour, not this task, into this task's old queue
            // index. For example, with this task at index 2, the neighbour is set to 2.
            taskManager.setOrder((String) lastTask.get("id"), curTaskIndex);

        } else if (MOVE_DOWN.equals(type)) {
            Integer curSort = optional.get().getSort();
            if (curSort == null) {
                return;
            }

            // Down mirrors Up: findNextTask supplies the following task, the two sort values are
            // swapped and the neighbour takes this task's old queue index.
            Map<String, Object> nextTask = taskDao.findNextTask(curSort);
            if (nextTask == null || nextTask.get("sort") == null) {
                return;
            }

            List<TbCutTaskGroupEntity> queuingTasks = taskDao.findQueuingTasks();
            curTaskIndex = queuingTasks.indexOf(optional.get());

            taskDao.updateSort((String) nextTask.get("id"), curSort);
            taskDao.updateSort(taskId, (Integer) nextTask.get("sort"));

            taskManager.setOrder((String) nextTask.get("id"), curTaskIndex);

        } else if (MOVE_BOTTOM.equals(type)) {
            // Bottom: one more than the current maximum, so a maximum of 9 gives 10, and no rows
            // gives 0. The queue list is read before the update, and its last index is the engine
            // position: 4 queuing tasks give 3.
            Integer maxSort = taskDao.findMaxSort();
            sort = maxSort == null ? 0 : (maxSort + 1);
            List<TbCutTaskGroupEntity> queuingTasks = taskDao.findQueuingTasks();
            taskDao.updateSort(taskId, sort);

            taskManager.setOrder(taskId, queuingTasks.size() - 1);
        }

    }

    /**
     * Creates a DATA_SERVICE_UPDATE row, queues the update through addDataUpdate, then links the
     * timeline entity to the new task. When the queue is full, the id is null and the timeline is
     * still saved, with a null taskId.
     */
    @Override
    public String addUpdateDataTask(TbDataTimelineEntity timelineEntity, IVectorService service, String serverName,
            List<String> wktList, Long timeStamp) {

        TbCutTaskGroupEntity taskInfo = new TbCutTaskGroupEntity();
        taskInfo.setId(UUID.randomUUID().toString());
        taskInfo.setServiceId(timelineEntity.getServiceId());
        taskInfo.setName("数据服务更新_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        taskInfo.setServiceType(TbCutTaskGroupEntity.SERVICE_DATA);
        taskInfo.setStartTime(new Date());
        taskInfo.setType(TbCutTaskGroupEntity.DATA_SERVICE_UPDATE);
        taskInfo.setConfig(null);
        taskInfo.setIsDelete(TbCutTaskGroupEntity.NOTDELETED);

        // addDataUpdate has already committed the timeline once in its own transaction. The save
        // below writes it again, now carrying the task id and name, in this method's transaction.
        String taskId = addDataUpdate(timelineEntity, service, serverName, timeStamp, wktList, taskInfo);

        timelineEntity.setTaskId(taskId);
        timelineEntity.setTaskName(taskInfo.getName());

        dataTimeLineDao.save(timelineEntity);

        return taskId;

    }

    /**
     * Queues one TileLayerUpdateTask per layer, all with the same regions and timestamp and always
     * with resume=false. The tasks are built before the queue check, so a full queue discards them
     * and returns null without saving anything.
     */
    private String addDataUpdate(TbDataTimelineEntity timelineEntity, IVectorService service, String serviceName, Long time,
            List<String> wktList, TbCutTaskGroupEntity taskInfo) {

        String taskId = taskInfo.getId();

        List<ITileDispatchTask> tasks = new ArrayList<>();
        Grid grid = service.getGridTree();

        service.getLayerMap().values().forEach(layer -> {

            TileLayerUpdateTask task = new TileLayerUpdateTask(layer.getId(), layer, grid, LAYER_TYPE.layer, wktList, time);
            task.setResume(false);

            tasks.add(task);
        });

        TileDispatchTaskManager taskManager = TileDispatchTaskManager.getInstance();
        if (!taskManager.isEnough(0)) {
            logger.info("任务队列已满");
            return null;
        }

        taskInfo.setStatus(TbCutTaskGroupEntity.STATUS_WAITING);
        // The task row and the timeline row commit in two separate transactions. saveDataAndCommit
        // logs and rolls back a failed timeline save without throwing, so the group is still
        // queued.
        saveTaskAndCommit(taskInfo);
        saveDataAndCommit(timelineEntity);

        TileDispatchTaskGroup group = new TileDispatchTaskGroup(service.getId(), tasks);
        group.setLogger((message) -> {
            logger.info("数据更新任务" + taskId + "：" + message);
            taskDao.updateLog(taskId, message);
        });
        // Start, error and success update both the timeline row, by its own id, and the task row.
        // Their messages carry MsgSourceType.update.
        group.onStart(() -> {
            logger.info("数据更新任务" + taskId + "开始执行");

            dataTimeLineDao.start(timelineEntity.getId(), TbCutTaskGroupEntity.STATUS_WORKING, new Date());
            taskDao.start(taskId, TbCutTaskGroupEntity.STATUS_WORKING, new Date());
            msgTemplate.convertAndSend(TOPIC_CUT_TASK, new TaskMsg(serviceName, TbCutTaskGroupEntity.STATUS_WORKING, MsgSourceType.update));
        });
        group.onError(() -> {
            logger.error("数据更新任务" + taskId + "执行出错");

            dataTimeLineDao.fail(timelineEntity.getId(), TbCutTaskGroupEntity.STATUS_FAILURE, new Date());
            taskDao.finish(taskId, TbCutTaskGroupEntity.STATUS_FAILURE, new Date());
            msgTemplate.convertAndSend(TOPIC_CUT_TASK, new TaskMsg(serviceName, TbCutTaskGroupEntity.STATUS_FAILURE, MsgSourceType.update));
        });
        group.onSuccess(() -> {
            logger.info("数据更新任务" + taskId + "执行成功");

            dataTimeLineDao.finish(timelineEntity.getId(), TbCutTaskGroupEntity.STATUS_SUCCESS, new Date());
            taskDao.finish(taskId, TbCutTaskGroupEntity.STATUS_SUCCESS, new Date());
            msgTemplate.convertAndSend(TOPIC_CUT_TASK, new TaskMsg(serviceName, TbCutTaskGroupEntity.STATUS_SUCCESS, MsgSourceType.update));
        });
        // Pause updates only the timeline row, because pauseTask has already written the task row.
        // Cancel below only sends a message and deletes no tiles.
        group.onPause(() -> {

            dataTimeLineDao.pause(timelineEntity.getId(), TbCutTaskGroupEntity.STATUS_PAUSE, new Date());

            logger.info("数据更新任务" + taskId + "已暂停");
            msgTemplate.convertAndSend(TOPIC_CUT_TASK, new TaskMsg(serviceName, TbCutTaskGroupEntity.STATUS_PAUSE, MsgSourceType.update));
        });
        group.onCancel(() -> {
            logger.info("数据更新任务" + taskId + "已取消");
            msgTemplate.convertAndSend(TOPIC_CUT_TASK, new TaskMsg(serviceName, TbCutTaskGroupEntity.STATUS_STOP, MsgSourceType.update));
        });
        group.init();

        taskManager.addTask(taskId, group);

        return taskId;
    }

    /**
     * Same flow as addUpdateDataTask but for map services, with a VECTOR_SERVICE_UPDATE row and a
     * vector timeline. When the queue is full, the timeline is saved with a null taskId.
     */
    @Override
    public String addUpdateVectorTask(TbVectorTimelineEntity timelineEntity, IVectorService service, String serverName,
            Map<String, List<String>> wktMap, Long timeStamp) {
        TbCutTaskGroupEntity taskInfo = new TbCutTaskGroupEntity();
        taskInfo.setId(UUID.randomUUID().toString());
        taskInfo.setServiceId(timelineEntity.getServiceId());
        taskInfo.setName("地图服务更新_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        taskInfo.setServiceType(TbCutTaskGroupEntity.SERVICE_VECTOR);
        taskInfo.setType(TbCutTaskGroupEntity.VECTOR_SERVICE_UPDATE);
        taskInfo.setConfig(null);
        taskInfo.setIsDelete(TbCutTaskGroupEntity.NOTDELETED);

        String taskId = addVectorUpdate(timelineEntity, service, serverName, timeStamp, wktMap, taskInfo);

        // With old-tile removal on, updateHasTile runs for the whole service before this entity is
        // saved. The hasTile=true set below is therefore written after whatever updateHasTile
        // changed.
        if (projectConfig.getUpdateRemoveOldTile()) {
            vectorTimelineDao.updateHasTile(timelineEntity.getServiceId());
        }

        timelineEntity.setTaskId(taskId);
        timelineEntity.setTaskName(taskInfo.getName());
        timelineEntity.setHasTile(true);

        vectorTimelineDao.save(timelineEntity);

        return taskId;

    }

    /**
     * Queues one TileServerUpdateTask covering the whole service, with each layer's regions in
     * wktMap. A UTFGrid update task follows when the service has UTFGrid info.
     */
    public String addVectorUpdate(TbVectorTimelineEntity timelineEntity, IVectorService service, String serviceName, Long timestamp,
            Map<String, List<String>> wktMap, TbCutTaskGroupEntity taskInfo) {
        String taskId = taskInfo.getId();
        Grid grid = service.getGridTree();
        List<ITileDispatchTask> tasks = new ArrayList<ITileDispatchTask>();
        TileServerUpdateTask task = new TileServerUpdateTask(service.getId(), service, grid, wktMap, timestamp);

        // Whether old tiles are removed follows the project setting, the same setting that drives
        // the hasTile handling in addUpdateVectorTask.
        if (projectConfig.getUpdateRemoveOldTile()) {
            task.setRemoveOldTile(true);
        }

        tasks.add(task);

        // The UTFGrid update uses the regions of the first layer in getLayerMap's iteration order,
        // looked up in wktMap by that layer's id. The service must have at least one layer here,
        // because a null iLayer is dereferenced.
        if (service.getUtfgridInfo() != null) {
            ILayer iLayer = service.getLayerMap().values().stream().findFirst().orElse(null);
            List<String> updatesRegion = wktMap.get(iLayer.getId());

            UtfgridTileUpdateTask utftask = new UtfgridTileUpdateTask(service.getId(), service, updatesRegion, timestamp);
            tasks.add(utftask);
        }

        // The check runs after the tasks are built. A full queue returns null, and neither the
        // task row nor the timeline row is saved.
        TileDispatchTaskManager taskManager = TileDispatchTaskManager.getInstance();
        if (!taskManager.isEnough(0)) {
            logger.info("任务队列已满");
            return null;
        }

        taskInfo.setStatus(TbCutTaskGroupEntity.STATUS_WAITING);
        saveTaskAndCommit(taskInfo);
        // A failed timeline save is logged and rolled back without throwing, so the group is still
        // queued, as in addDataUpdate.
        saveVectorAndCommit(timelineEntity);

        TileDispatchTaskGroup group = new TileDispatchTaskGroup(service.getId(), tasks);
        group.setLogger((message) -> {
            logger.info("更新任务" + taskId + "：" + message);
            taskDao.updateLog(taskId, message);
        });
        // The callbacks update the vector timeline row and the task row in the same pattern as
        // addDataUpdate. Pause touches only the timeline, and cancel only sends a message.
        group.onStart(() -> {
            logger.info("地图服务更新任务" + taskId + "开始执行");

            vectorTimelineDao.start(timelineEntity.getId(), TbCutTaskGroupEntity.STATUS_WORKING, new Date());
            taskDao.start(taskId, TbCutTaskGroupEntity.STATUS_WORKING, new Date());

            msgTemplate.convertAndSend(TOPIC_CUT_TASK, new TaskMsg(serviceName, TbCutTaskGroupEntity.STATUS_WORKING, MsgSourceType.update));
        });
        group.onError(() -> {
            logger.error("地图服务更新任务" + taskId + "执行出错");

            vectorTimelineDao.fail(timelineEntity.getId(), TbCutTaskGroupEntity.STATUS_FAILURE, new Date());
            taskDao.finish(taskId, TbCutTaskGroupEntity.STATUS_FAILURE, new Date());

            msgTemplate.convertAndSend(TOPIC_CUT_TASK, new TaskMsg(serviceName, TbCutTaskGroupEntity.STATUS_FAILURE, MsgSourceType.update));
        });
        group.onSuccess(() -> {
            logger.info("地图服务更新任务" + taskId + "执行成功");

            vectorTimelineDao.finish(timelineEntity.getId(), TbCutTaskGroupEntity.STATUS_SUCCESS, new Date());
            taskDao.finish(taskId, TbCutTaskGroupEntity.STATUS_SUCCESS, new Date());

            msgTemplate.convertAndSend(TOPIC_CUT_TASK, new TaskMsg(serviceName, TbCutTaskGroupEntity.STATUS_SUCCESS, MsgSourceType.update));
        });
        group.onPause(() -> {
            vectorTimelineDao.pause(timelineEntity.getId(), TbCutTaskGroupEntity.STATUS_PAUSE, new Date());

            logger.info("地图服务更新任务" + taskId + "已暂停");
            msgTemplate.convertAndSend(TOPIC_CUT_TASK, new TaskMsg(serviceName, TbCutTaskGroupEntity.STATUS_PAUSE, MsgSourceType.update));
        });
        group.onCancel(() -> {
            logger.info("地图服务更新任务" + taskId + "已取消");
            msgTemplate.convertAndSend(TOPIC_CUT_TASK, new TaskMsg(serviceName, TbCutTaskGroupEntity.STATUS_STOP, MsgSourceType.update));
        });
        group.init();

        taskManager.addTask(taskId, group);

        return taskId;
    }

    /**
     * Creates a DATA_SERVICE_CALLBACK row for rolling back a data-service update. No timeline
     * entity is involved. timeStamp and nextTime are both passed on to each rollback task.
     */
    @Override
    public String addUpdateDataRollBackTask(IVectorService service, String serverName, List<String> wktList, Long timeStamp,
            Long nextTime) {
        TbCutTaskGroupEntity taskInfo = new TbCutTaskGroupEntity();
        taskInfo.setId(UUID.randomUUID().toString());
        taskInfo.setServiceId(service.getId());
        taskInfo.setName("数据服务回滚_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        taskInfo.setServiceType(TbCutTaskGroupEntity.SERVICE_DATA);
        taskInfo.setType(TbCutTaskGroupEntity.DATA_SERVICE_CALLBACK);
        taskInfo.setStartTime(new Date());
        taskInfo.setConfig(null);
        taskInfo.setIsDelete(TbCutTaskGroupEntity.NOTDELETED);

        return addDataUpdateRollBack(service, serverName, wktList, taskInfo, timeStamp, nextTime);

    }

    private String addDataUpdateRollBack(IVectorService service, String serviceName, List<String> wktList,
            TbCutTaskGroupEntity taskInfo, Long timeStamp, Long nextTime) {
        String taskId = taskInfo.getId();
        Grid grid = service.getGridTree();

        List<ITileDispatchTask> tasks = new ArrayList<>();
        // The data service is taken from the first layer's first level's dataset. Both maps must
        // be non-empty, or next() throws NoSuchElementException.
        ILayer layer = service.getLayerMap().values().iterator().next();
        IDataService dataService = layer.getLevelMap().values().iterator().next().getDataSet().getDataService();

        // A single map entry, keyed by serviceName, holds every region to roll back.
        Map<String, List<String>> map = new HashMap<>();
        map.put(serviceName, wktList);

        // Two tasks, one for the layer and one for the label, are queued when line labels are on
        // for LINESTRING or MULTILINESTRING data, or polygon labels are on for POLYGON or
        // MULTIPOLYGON data. For example, MULTIPOLYGON with polygon labels gives two tasks. Point
        // data, or labels switched off, gives only the layer task.
        if ((dataService.getBean().getAdvancedOptions().isHasLineLabel() && (dataService.getGeoType().equals(Constants.GEO_TYPE.LINESTRING)
                || dataService.getGeoType().equals(Constants.GEO_TYPE.MULTILINESTRING)))
                || (dataService.getBean().getAdvancedOptions().isHasPolygonLabel()
                        && (dataService.getGeoType().equals(Constants.GEO_TYPE.POLYGON) || dataService.getGeoType().equals(Constants.GEO_TYPE.MULTIPOLYGON)))) {
            UpdateRollbackTask task_layer = new UpdateRollbackTask(dataService.getName(), dataService, LAYER_TYPE.layer, grid, map,
                    timeStamp, nextTime);
            UpdateRollbackTask task_label = new UpdateRollbackTask(dataService.getName(), dataService, LAYER_TYPE.label, grid, map,
                    timeStamp, nextTime);
            tasks.add(task_layer);
            tasks.add(task_label);

        } else {
            UpdateRollbackTask task = new UpdateRollbackTask(dataService.getName(), dataService, LAYER_TYPE.layer, grid, map,
                    timeStamp, nextTime);
            tasks.add(task);
        }
        TileDispatchTaskManager taskManager = TileDispatchTaskManager.getInstance();
        if (!taskManager.isEnough(0)) {
            logger.info("任务队列已满");
            return null;
        }

        // Rollback rows get no sort value. They are committed as WAITING before the group is
        // queued.
        taskInfo.setStatus(TbCutTaskGroupEntity.STATUS_WAITING);
        saveTaskAndCommit(taskInfo);

        // The callbacks update only the task row, and their messages carry MsgSourceType.rollBack.
        // Pause and cancel write nothing to the row.
        TileDispatchTaskGroup group = new TileDispatchTaskGroup(service.getId(), tasks);
        group.setLogger((message) -> {
            logger.info("数据回滚任务" + taskId + "：" + message);
            taskDao.updateLog(taskId, message);
        });
        group.onStart(() -> {
            logger.info("数据回滚任务" + taskId + "开始执行");
            taskDao.start(taskId, TbCutTaskGroupEntity.STATUS_WORKING, new Date());
            msgTemplate.convertAndSend(TOPIC_CUT_TASK, new TaskMsg(serviceName, TbCutTaskGroupEntity.STATUS_WORKING, MsgSourceType.rollBack));
        });
        group.onError(() -> {
            logger.error("数据回滚任务" + taskId + "执行出错");

            taskDao.finish(taskId, TbCutTaskGroupEntity.STATUS_FAILURE, new Date());
            msgTemplate.convertAndSend(TOPIC_CUT_TASK, new TaskMsg(serviceName, TbCutTaskGroupEntity.STATUS_FAILURE, MsgSourceType.rollBack));
        });
        group.onSuccess(() -> {
            logger.info("数据回滚任务" + taskId + "执行成功");

            taskDao.finish(taskId, TbCutTaskGroupEntity.STATUS_SUCCESS, new Date());
            msgTemplate.convertAndSend(TOPIC_CUT_TASK, new TaskMsg(serviceName, TbCutTaskGroupEntity.STATUS_SUCCESS, MsgSourceType.rollBack));
        });
        group.onPause(() -> {
            logger.info("数据回滚任务" + taskId + "已暂停");
            msgTemplate.convertAndSend(TOPIC_CUT_TASK, new TaskMsg(serviceName, TbCutTaskGroupEntity.STATUS_PAUSE, MsgSourceType.rollBack));
        });
        group.onCancel(() -> {
            logger.info("数据回滚任务" + taskId + "已取消");
            msgTemplate.convertAndSend(TOPIC_CUT_TASK, new TaskMsg(serviceName, TbCutTaskGroupEntity.STATUS_STOP, MsgSourceType.rollBack));
        });
        group.init();

        taskManager.addTask(taskId, group);

        return taskId;
    }

    /**
     * Creates a VECTOR_SERVICE_CALLBACK row for rolling back a map-service update. Like the data
     * rollback, it has no timeline entity.
     */
    @Override
    public String addUpdateVectorRollBackTask(IVectorService service, String serverName, Map<String, List<String>> wktMap,
            Long timeStamp, Long nextTime) {
        TbCutTaskGroupEntity taskInfo = new TbCutTaskGroupEntity();
        taskInfo.setId(UUID.randomUUID().toString());
        taskInfo.setServiceId(service.getId());
        taskInfo.setName("地图服务回滚_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        taskInfo.setServiceType(TbCutTaskGroupEntity.SERVICE_VECTOR);
        taskInfo.setType(TbCutTaskGroupEntity.VECTOR_SERVICE_CALLBACK);
        taskInfo.setStartTime(new Date());
        taskInfo.setConfig(null);
        taskInfo.setIsDelete(TbCutTaskGroupEntity.NOTDELETED);

        return addVectorUpdateRollBack(service, serverName, wktMap, taskInfo, timeStamp, nextTime);
    }

    private String addVectorUpdateRollBack(IVectorService service, String serviceName, Map<String, List<String>> wktMap,
            TbCutTaskGroupEntity taskInfo, Long timeStamp, Long nextTime) {

        String taskId = taskInfo.getId();
        Grid grid = service.getGridTree();

        List<ITileDispatchTask> tasks = new ArrayList<>();

        // The boolean argument is false for the tile rollback and true for the UTFGrid rollback.
        // The UTFGrid rollback is added only when the service has UTFGrid info, and both share
        // wktMap and the two timestamps.
        UpdateRollbackTask task_vector = new UpdateRollbackTask(service.getId(), service, false, grid, wktMap, timeStamp, nextTime);
        tasks.add(task_vector);

        if (service.getUtfgridInfo() != null) {
            UpdateRollbackTask task_utf_grid = new UpdateRollbackTask(service.getId(), service, true, grid, wktMap, timeStamp, nextTime);
            tasks.add(task_utf_grid);
        }

        TileDispatchTaskManager taskManager = TileDispatchTaskManager.getInstance();
        if (!taskManager.isEnough(0)) {
            logger.info("任务队列已满");
            return null;
        }

        taskInfo.setStatus(TbCutTaskGroupEntity.STATUS_WAITING);
        saveTaskAndCommit(taskInfo);

        TileDispatchTaskGroup group = new TileDispatchTaskGroup(service.getId(), tasks);
        group.setLogger((message) -> {
            logger.info("地图服务回滚任务" + taskId + "：" + message);
            taskDao.updateLog(taskId, message);
        });
        group.onStart(() -> {
            logger.info("地图服务回滚任务" + taskId + "开始执行");
            taskDao.start(taskId, TbCutTaskGroupEntity.STATUS_WORKING, new Date());
            msgTemplate.convertAndSend(TOPIC_CUT_TASK, new TaskMsg(serviceName, TbCutTaskGroupEntity.STATUS_WORKING, MsgSourceType.rollBack));
        });
        group.onError(() -> {
            logger.error("地图服务回滚任务" + taskId + "执行出错");

            taskDao.finish(taskId, TbCutTaskGroupEntity.STATUS_FAILURE, new Date());
            msgTemplate.convertAndSend(TOPIC_CUT_TASK, new TaskMsg(serviceName, TbCutTaskGroupEntity.STATUS_FAILURE, MsgSourceType.rollBack));
        });
        group.onSuccess(() -> {
            logger.info("地图服务回滚任务" + taskId + "执行成功");

            taskDao.finish(taskId, TbCutTaskGroupEntity.STATUS_SUCCESS, new Date());
            msgTemplate.convertAndSend(TOPIC_CUT_TASK, new TaskMsg(serviceName, TbCutTaskGroupEntity.STATUS_SUCCESS, MsgSourceType.rollBack));
        });
        group.onPause(() -> {
            logger.info("地图服务回滚任务" + taskId + "已暂停");
            msgTemplate.convertAndSend(TOPIC_CUT_TASK, new TaskMsg(serviceName, TbCutTaskGroupEntity.STATUS_PAUSE, MsgSourceType.rollBack));
        });
        group.onCancel(() -> {
            logger.info("地图服务回滚任务" + taskId + "已取消");
            msgTemplate.convertAndSend(TOPIC_CUT_TASK, new TaskMsg(serviceName, TbCutTaskGroupEntity.STATUS_STOP, MsgSourceType.rollBack));
        });
        group.init();
        taskManager.addTask(taskId, group);

        return taskId;

    }

    /**
     * 面积统计索引构建任务
     *
     */
    @Override
    public String addAreaTask(IVectorService service, String serviceName, CutConfig cutConfig, Integer serviceType)
            throws Exception {
        // Creates the row for building area-statistics indexes. The task type is set only later,
        // after the queue check in addAreaCutTask. Any exception deletes the row by id and is
        // rethrown as BusinessException with the original as cause.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");

        TbCutTaskGroupEntity taskInfo = new TbCutTaskGroupEntity();
        taskInfo.setId(UUID.randomUUID().toString());
        taskInfo.setServiceId(service.getId());
        taskInfo.setName("数据面积统计_" + format.format(new Date()));
        taskInfo.setServiceType(serviceType);
        taskInfo.setStartTime(new Date());
        taskInfo.setConfig(JSON.toJSONString(cutConfig));
        taskInfo.setIsDelete(TbCutTaskGroupEntity.NOTDELETED);

        try {
            return addAreaCutTask(service, serviceName, taskInfo);
        } catch (Exception e) {
            taskDao.deleteByIds(new String[] { taskInfo.getId() });
            throw new BusinessException("添加面积统计预热任务失败:", e);
        }
    }

    /**
     * Handles failures the same way as the private addCutTask. A bad config or datasource saves a
     * FAILURE row and returns the id, and a full queue returns null without saving. Otherwise the
     * row is committed as WAITING with type DATA_SERVICE_AREASTATISTICS at the end of the queue.
     */
    private String addAreaCutTask(IVectorService service, String serviceName, TbCutTaskGroupEntity taskInfo) {
        String taskId = taskInfo.getId();
        String cacheDatasourceId;
        Integer beginLevel;
        Integer endLevel;
        CutConfig config;
        try {
            // Only the cache datasource, the two cut levels and the union and area fields are read
            // from the config. The style filters and pick settings are ignored.
            config = JSON.parseObject(taskInfo.getConfig(), CutConfig.class);

            cacheDatasourceId = config.getCacheDatasourceId();
            beginLevel = config.getCutLevel()[0];
            endLevel = config.getCutLevel()[1];
        } catch (Exception e) {
            taskInfo.setStatus(TbCutTaskGroupEntity.STATUS_FAILURE);
            taskInfo.setLog("配置信息缺失或错误");
            logger.error("配置信息缺失或错误:", e);
            taskDao.save(taskInfo);

            msgTemplate.convertAndSend(TOPIC_CUT_TASK, new TaskMsg(serviceName, TbCutTaskGroupEntity.STATUS_FAILURE));
            return taskId;
        }

        Grid grid = service.getGridTree();

        MongodbDataSource mongodbDataSource;
        try {
            IDataSourceInService datasource = msClient.getClient().getDataSourcesManager().get(cacheDatasourceId);
            mongodbDataSource = (MongodbDataSource) datasource.getBean();

        } catch (Exception e) {
            taskInfo.setStatus(TbCutTaskGroupEntity.STATUS_FAILURE);
            taskInfo.setLog("数据源错误：数据源不存在或信息解析错误");
            logger.error("数据源错误：" + cacheDatasourceId, e);
            taskDao.save(taskInfo);

            msgTemplate.convertAndSend(TOPIC_CUT_TASK, new TaskMsg(serviceName, TbCutTaskGroupEntity.STATUS_FAILURE));
            return taskId;
        }

        TileDispatchTaskManager taskManager = TileDispatchTaskManager.getInstance();
        if (!taskManager.isEnough(0)) {
            logger.info("任务队列已满");
            return null;
        }

        taskInfo.setStatus(TbCutTaskGroupEntity.STATUS_WAITING);
        taskInfo.setType(TbCutTaskGroupEntity.DATA_SERVICE_AREASTATISTICS);
        Integer maxSort = taskDao.findMaxSort();
        taskInfo.setSort(maxSort == null ? 0 : (maxSort + 1));
        saveTaskAndCommit(taskInfo);

        List<ITileDispatchTask> tasks = new ArrayList<>();

        // Each layer adds two tasks in order: a FeatureTileCutTask at endLevel with the union and
        // area fields, then an AreaUnionCutTask at beginLevel. Two layers give [feature1, area1,
        // feature2, area2], all with resume=false.
        service.getLayerMap().values().forEach(layer -> {

            FeatureTileCutTask task = new FeatureTileCutTask(layer.getId(), layer, grid, mongodbDataSource, endLevel,
                    config.getUnionField(), config.getAreaField());
            task.setResume(false);
            // These per-task callbacks only print to standard output. Row status is changed by the
            // group callbacks below.
            task.onError(() -> System.out.println("task error"));
            task.onSuccess(() -> System.out.println("task success"));

            tasks.add(task);

            AreaUnionCutTask areaTask = new AreaUnionCutTask(layer.getId(), layer, grid, mongodbDataSource, beginLevel);
            areaTask.setResume(false);
            areaTask.onError(() -> System.out.println("task error"));
            areaTask.onSuccess(() -> System.out.println("task success"));

            tasks.add(areaTask);

        });

        // Only the start, error and success handlers are registered. Pausing or cancelling this
        // group therefore sends no TaskMsg from this class.
        TileDispatchTaskGroup group = new TileDispatchTaskGroup(service.getId(), tasks);
        group.setLogger((message) -> {
            logger.info("面积索引构建任务" + taskId + "：" + message);
            taskDao.updateLog(taskId, message);
            System.out.println(message);
        });
        group.onStart(() -> {
            logger.info("面积索引构建任务" + taskId + "开始执行");
            taskDao.start(taskId, TbCutTaskGroupEntity.STATUS_WORKING, new Date());
            msgTemplate.convertAndSend(TOPIC_CUT_TASK, new TaskMsg(serviceName, TbCutTaskGroupEntity.STATUS_WORKING));
        });
        group.onError(() -> {
            logger.error("面积索引构建任务" + taskId + "执行出错");
            taskDao.finish(taskId, TbCutTaskGroupEntity.STATUS_FAILURE, new Date());
            msgTemplate.convertAndSend(TOPIC_CUT_TASK, new TaskMsg(serviceName, TbCutTaskGroupEntity.STATUS_FAILURE));
            System.out.println("error");
        });
        group.onSuccess(() -> {
            logger.info("预热任务" + taskId + "执行成功");
            taskDao.finish(taskId, TbCutTaskGroupEntity.STATUS_SUCCESS, new Date());
            msgTemplate.convertAndSend(TOPIC_CUT_TASK, new TaskMsg(serviceName, TbCutTaskGroupEntity.STATUS_SUCCESS));
            System.out.println("success");
        });
        group.init();

        taskManager.addTask(taskId, group);

        return taskId;
    }

    /**
     * Appends to the caller's list a layer cut for the first layer over beginLevel..endLevel,
     * using the given resume flag. One label task follows by label type: a TileLayerCutTask of
     * LAYER_TYPE.label for line labels, or an AreaLabelCutTask for area labels. Label tasks always
     * use resume=true whatever the argument is. Other label types add nothing.
     */
    private void addDataCutTask(IVectorService vectorService, boolean resume, List<ITileDispatchTask> tasks, Grid grid,
            MongodbDataSource mongodbDataSource, int beginLevel, int endLevel) {
        // The first layer in the map's iteration order is used. An empty layer map throws
        // NoSuchElementException.
        ILayer layer = vectorService.getLayerMap().values().iterator().next();

        TileLayerCutTask task = new TileLayerCutTask(vectorService.getId(), layer, grid, mongodbDataSource, beginLevel, endLevel,
                LAYER_TYPE.layer);
        task.setResume(resume);
        tasks.add(task);

        if (layer.getLabel() != null) {
            if (layer.getLabel().getType() == com.northpool.service.config.Constants.LABEL_TYPE.line) {
                task = new TileLayerCutTask(vectorService.getId(), layer, grid, mongodbDataSource, beginLevel, endLevel,
                        LAYER_TYPE.label);
                task.setResume(true);
                tasks.add(task);
            } else if (layer.getLabel().getType() == com.northpool.service.config.Constants.LABEL_TYPE.area) {
                task = new AreaLabelCutTask(vectorService.getId(), layer, grid, mongodbDataSource, beginLevel, endLevel);
                task.setResume(true);
                tasks.add(task);
            }
        }

    }

    /**
     * Turns style filters into filter expressions on the engine service's layer levels within
     * beginLevel..endLevel. A null or empty filter list leaves every level unchanged.
     */
    private void addCutFilters(List<LevelFilter> filters, IVectorService vectorService, Integer beginLevel, Integer endLevel) {
        if (filters == null || filters.isEmpty()) {
            return;
        }

        Map<String, String> filterMap = new HashMap<>();
        for (LevelFilter filter : filters) {
            for (LayerFilter layer : filter.getLayers()) {
                // Double quotes become single quotes, so name = "A" becomes name = 'A'. A null or
                // empty filter is kept as is.
                String filterStr = StringUtils.isNotEmpty(layer.getFilter()) ? layer.getFilter().replace("\"", "'")
                        : layer.getFilter();
                // A range is expanded level by level: "3-5" for layer roads gives keys 3-roads,
                // 4-roads and 5-roads, while "7" gives 7-roads. A later entry with the same key
                // overwrites an earlier one.
                if (filter.getLevel().contains(LEVEL_SEPARATOR)) {
                    String[] levels = filter.getLevel().split(LEVEL_SEPARATOR);
                    for (int i = Integer.valueOf(levels[0]); i <= Integer.valueOf(levels[1]); i++) {
                        filterMap.put(i + LEVEL_SEPARATOR + layer.getLayer(), filterStr);
                    }
                } else {
                    filterMap.put(filter.getLevel() + LEVEL_SEPARATOR + layer.getLayer(), filterStr);
                }
            }
        }

        // For each level in range, an exact layer key wins. The label key, the layer name plus
        // LayerBean.LABEL_SUFFIX, comes next. Otherwise the level gets the fallback expression.
        // Levels outside the range are not touched.
        String filter = null;
        for (String layerName : vectorService.getLayerMap().keySet()) {
            ILayer layer = vectorService.getLayerMap().get(layerName);

            for (Integer level : layer.getLevelMap().keySet()) {
                if (level < beginLevel || level > endLevel) {
                    continue;
                }

                if (filterMap.containsKey(level + LEVEL_SEPARATOR + layerName)) {
                    filter = filterMap.get(level + LEVEL_SEPARATOR + layerName);
                } else if (filterMap.containsKey(level + LEVEL_SEPARATOR + layerName + LayerBean.LABEL_SUFFIX)) {
                    filter = filterMap.get(level + LEVEL_SEPARATOR + layerName + LayerBean.LABEL_SUFFIX);
                    // labelOnly is set on the layer bean as a whole, so it stays set for every
                    // level once any one level matches only the label key.
                    layer.getBean().setLabelOnly(true);
                } else {
                    // "1 = 2" is never true, so a level and layer not named in the style filters
                    // draws nothing in this cut.
                    filter = "1 = 2";
                }

                // A rejected expression is logged, and the loop goes on to the next level.
                try {
                    layer.getLevelMap().get(level).setFilterExpression(filter);
                } catch (Exception e) {
                    logger.warn("配置过滤条件出错：", e);
                }
            }

        }
    }

    /**
     * Saves in its own REQUIRES_NEW transaction and commits at once. The row then exists before
     * the task group runs, and the group's callbacks on other threads update it with
     * taskDao.start/finish. A failed save is logged, rolled back and rethrown, so no group is
     * scheduled for a row that does not exist.
     */
    private void saveTaskAndCommit(TbCutTaskGroupEntity entity) {
        // REQUIRES_NEW suspends the caller's transaction until this one commits or rolls back,
        // then resumes it.
        DefaultTransactionDefinition def = new DefaultTransactionDefinition();
        // 在新事务中保存并立即提交
        def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        TransactionStatus status = transactionManager.getTransaction(def);
        try {
            taskDao.save(entity);
            transactionManager.commit(status);
        } catch (Exception e) {
            logger.error("保存任务失败： ", e);
            transactionManager.rollback(status);
            throw new BusinessException("保存任务失败：" + e.getMessage());
        }
    }

    /**
     * Uses the same REQUIRES_NEW pattern as saveTaskAndCommit, but a failure is only logged and
     * rolled back, not rethrown. The caller goes on and queues the group even when the timeline
     * row was not saved.
     */
    private void saveDataAndCommit(TbDataTimelineEntity entity) {
        DefaultTransactionDefinition def = new DefaultTransactionDefinition();
        // 在新事务中保存并立即提交
        def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        TransactionStatus status = transactionManager.getTransaction(def);
        try {
            dataTimeLineDao.save(entity);
            transactionManager.commit(status);
        } catch (Exception e) {
            logger.error("保存任务失败： ", e);
            transactionManager.rollback(status);
        }
    }

    /**
     * Same as saveDataAndCommit, but for the vector timeline. A failed save is logged and rolled
     * back without throwing, so addVectorUpdate still queues its group.
     */
    private void saveVectorAndCommit(TbVectorTimelineEntity entity) {
        DefaultTransactionDefinition def = new DefaultTransactionDefinition();
        // 在新事务中保存并立即提交
        def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        TransactionStatus status = transactionManager.getTransaction(def);
        try {
            vectorTimelineDao.save(entity);
            transactionManager.commit(status);
        } catch (Exception e) {
            logger.error("保存任务失败： ", e);
            transactionManager.rollback(status);
        }
    }
}
