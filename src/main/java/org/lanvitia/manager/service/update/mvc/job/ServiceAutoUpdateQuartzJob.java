/*
 * Turns pending auto-update records into tile-cut update tasks for either a data service or a map
 * service, chosen by the "resType" in the job data. Each path first re-runs the update check and
 * reads the pending records. It keeps the records newer than the service's stored last-update mark
 * and hands their WKT geometries to the task service as a waiting timeline entry. It then saves
 * the advanced mark and clears the has-update flag. A data service keeps one timestamp as its
 * mark, while a map service keeps a JSON object mapping each data service id to that service's
 * latest taken time. The static entry points are also called by the deferred-update job, and every
 * bean is fetched from the Spring context on each call.
 */
package org.lanvitia.manager.service.update.mvc.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.northpool.service.config.vector_service.IVectorService;
import com.northpool.service.config.vector_service.storage.IStorageInfo;
import com.northpool.service.manager.vector_service.IVectorServiceManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.lanvitia.manager.base.context.SpringContextHolder;
import org.lanvitia.manager.base.exception.BusinessException;
import org.lanvitia.manager.config.MapServerClient;
import org.lanvitia.manager.service.data.mvc.dao.TbDataServiceDao;
import org.lanvitia.manager.service.data.mvc.dao.VTbDataServiceDao;
import org.lanvitia.manager.service.data.mvc.dto.TbDataServiceEntity;
import org.lanvitia.manager.service.data.mvc.dto.VTbDataServiceEntity;
import org.lanvitia.manager.service.task.mvc.dto.TbCutTaskGroupEntity;
import org.lanvitia.manager.service.task.mvc.service.ITaskService;
import org.lanvitia.manager.service.update.mvc.bean.UpdateTimeNodeBean;
import org.lanvitia.manager.service.update.mvc.dao.TbAutoUpdateDao;
import org.lanvitia.manager.service.update.mvc.dao.TbDataTimeLineDao;
import org.lanvitia.manager.service.update.mvc.dao.TbVectorTimelineDao;
import org.lanvitia.manager.service.update.mvc.dto.TbAutoUpdateEntity;
import org.lanvitia.manager.service.update.mvc.dto.TbDataTimelineEntity;
import org.lanvitia.manager.service.update.mvc.dto.TbUpdatePlanEntity;
import org.lanvitia.manager.service.update.mvc.dto.TbVectorTimelineEntity;
import org.lanvitia.manager.service.update.mvc.service.IUpdateCheckService;
import org.lanvitia.manager.service.vector.mvc.bean.CutConfig;
import org.lanvitia.manager.service.vector.mvc.dao.TbVectorServiceDao;
import org.lanvitia.manager.service.vector.mvc.dto.TbVectorServiceEntity;

public class ServiceAutoUpdateQuartzJob implements Job {

    private static Logger logger = LoggerFactory.getLogger(ServiceAutoUpdateQuartzJob.class);

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        // The job key's name is taken as the id of the service this job was scheduled for.
        String serviceId = context.getJobDetail().getKey().getName();
        // 得到map
        JobDataMap jobDataMap = context.getJobDetail().getJobDataMap();
        // Unboxing a missing "resType" throws NullPointerException. Values other than data and map
        // service do nothing.
        Integer resType = (Integer) jobDataMap.get("resType");
        if (TbUpdatePlanEntity.RES_DATA == resType) {
            executeDataService(serviceId);
        } else if (TbUpdatePlanEntity.RES_VECTOR == resType) {
            executeVectorService(serviceId);
        }
    }

    /**
     * 数据服务自动更新
     */
    public static void executeDataService(String serviceId) {
        TbAutoUpdateDao autoUpdateDao = SpringContextHolder.getBean(TbAutoUpdateDao.class);
        VTbDataServiceDao vDataServiceDao = SpringContextHolder.getBean(VTbDataServiceDao.class);
        TbDataServiceDao dataServiceDao = SpringContextHolder.getBean(TbDataServiceDao.class);
        // The check runs before the pending list and the flags are read, so anything it records is
        // seen below; its failures are only logged and the update goes on with what is stored.
        reCheckData(serviceId);
        //获取服务待更新列表
        List<TbAutoUpdateEntity> updateEntityList = autoUpdateDao.findUpdateByDataId(serviceId);
        TbDataServiceEntity dataServiceEntity = dataServiceDao.findById(serviceId).orElse(null);
        VTbDataServiceEntity vDataServiceEntity = vDataServiceDao.findById(serviceId).orElse(null);
        if (vDataServiceEntity == null) {
            throw new BusinessException("服务自动更新出错,未找到数据服务: " + serviceId);
        }
        // The has-update flag and last time are read from the view entity, but the cleared flag
        // and new last time are written to the table entity.
        if (!vDataServiceEntity.getHasUpdate()) {
            logger.info("服务自动更新任务执行,数据服务: " + dataServiceEntity.getName() + " 不存在更新");
            return;
        }
        List<String> wktList = new ArrayList<>();
        //服务上次更新时间
        Timestamp lastTime = vDataServiceEntity.getLastTime();
        // With no stored last time every pending record is taken and the newest of their times
        // becomes the new mark, e.g. records at 10:00 and 12:00 give both WKTs and a mark of
        // 12:00.
        if (lastTime == null) {
            if (updateEntityList.isEmpty()) {
                logger.info("服务自动更新任务执行, 待更新列表为空");
                return;
            }
            //默认最老更新时间
            lastTime = updateEntityList.get(0).getTime();
            for (TbAutoUpdateEntity updateEntity : updateEntityList) {
                Timestamp time = updateEntity.getTime();
                lastTime = time.after(lastTime) ? time : lastTime;
                wktList.add(updateEntity.getWkt());
            }
        } else {
            // Only records strictly after the running mark are taken, and the mark moves forward
            // as they are found, so list order matters: with a mark of 09:00 and records ordered
            // 12:00 then 10:00, only the 12:00 record is taken.
            for (TbAutoUpdateEntity updateEntity : updateEntityList) {
                Timestamp time = updateEntity.getTime();
                if (time.after(lastTime)) {
                    lastTime = time;
                    wktList.add(updateEntity.getWkt());
                }
            }
        }

        // When nothing new is found the flag is still cleared, so the service is not picked again,
        // but the stored last time is left unchanged.
        if (wktList.isEmpty()) {
            logger.error("自动更新,更新wkt为空");
            dataServiceEntity.setHasUpdate(false);
            dataServiceDao.save(dataServiceEntity);
            return;
        }
        // The task is created before the flag and mark are saved, so if task creation throws,
        // nothing is saved and the same records are taken on the next run.
        initDataUpdateTask(vDataServiceEntity, wktList);
        dataServiceEntity.setHasUpdate(false);
        dataServiceEntity.setLastTime(lastTime);
        dataServiceDao.save(dataServiceEntity);
    }

    /**
     * Builds a waiting data-timeline entry from the service's cut config and the collected WKTs,
     * then passes it to the task service together with the live service object.
     */
    private static void initDataUpdateTask(VTbDataServiceEntity service, List<String> wktList) {
        CutConfig cutConfig = JSON.parseObject(service.getCutConfig(), CutConfig.class);
        TbDataTimeLineDao dataTimeLineDao = SpringContextHolder.getBean(TbDataTimeLineDao.class);
        ITaskService taskService = SpringContextHolder.getBean(ITaskService.class);
        MapServerClient msClient = SpringContextHolder.getBean(MapServerClient.class);
        IVectorServiceManager vectorServiceManager = msClient.getClient().getVectorServiceManager();
        // The live service is looked up in the map server client by the data service id.
        IVectorService dataService = vectorServiceManager.get(service.getId());

        /*增加时间戳logic*/
        Long date = (new Date()).getTime();
        // One instant serves as both the entry's time and its create time, and the same value is
        // also passed to the task service in milliseconds.
        Timestamp timestamp = new Timestamp(date);

        Integer[] levels = cutConfig.getCutLevel();
        TbDataTimelineEntity dataTimelineEntity = new TbDataTimelineEntity();
        dataTimelineEntity.setTime(timestamp);
        dataTimelineEntity.setCreateTime(timestamp);
        dataTimelineEntity.setStatus(TbCutTaskGroupEntity.STATUS_WAITING);
        // The first two cut levels form the range text, e.g. levels [5, 12] give "5-12", so the
        // cut config needs at least two levels.
        dataTimelineEntity.setCutConfig(levels[0] + "-" + levels[1]);
        // The geometries are stored as a JSON array of WKT strings.
        dataTimelineEntity.setWkt(JSONObject.toJSONString(wktList));
        dataTimelineEntity.setServiceId(service.getId());
        // The entry records the service's previous mark, i.e. the last time before this run.
        dataTimelineEntity.setLastTime(service.getLastTime());
        taskService.addUpdateDataTask(dataTimelineEntity, dataService, service.getName(), wktList, date);
    }


    /**
     * 地图服务自动更新
     */
    public static void executeVectorService(String serviceId) {
        TbAutoUpdateDao autoUpdateDao = SpringContextHolder.getBean(TbAutoUpdateDao.class);
        TbVectorServiceDao vectorServiceDao = SpringContextHolder.getBean(TbVectorServiceDao.class);
        TbDataServiceDao dataServiceDao = SpringContextHolder.getBean(TbDataServiceDao.class);
        // Handles a map service: its linked data services' pending records are grouped per layer,
        // and the run is judged against per-data-service marks.
        TbVectorServiceEntity vectorService = vectorServiceDao.findById(serviceId).orElse(null);
        if (vectorService == null) {
            throw new BusinessException("服务自动更新任务执行,未找到地图服务: " + serviceId);
        }
        // The entity reloaded after the re-check is used below; without updates the run stops.
        vectorService = reCheckVector(vectorServiceDao, vectorService);
        if (vectorService == null) {
            return;
        }
        logger.info("服务自动更新任务执行, 存在更新");
        //更新map
        Map<String, List<String>> updateWktMap = new HashMap<>();
        //地图服务上次便更新状态,解析Json
        String lastTimes = (StringUtils.isNotEmpty(vectorService.getLastTime())) ? vectorService.getLastTime() : null;
        JSONObject newTimeObj = new JSONObject();
        //获取服务关联的数据服务列表
        String[] dataServiceIds = vectorService.getDataServiceIds();
        //数据服务更新记录,Map: (key => 数据服务名, value => 更新记录)
        Map<String, List<UpdateTimeNodeBean>> updateInfoMap = new HashMap<>();
        // Indexes the linked data services by id for the per-record lookups; Collectors.toMap
        // throws if two entries share an id.
        Map<String, TbDataServiceEntity> dataServiceEntityMap = dataServiceDao.findByIds(dataServiceIds)
                .stream()
                .collect(Collectors.toMap(TbDataServiceEntity::getId, p -> p));
        //获取服务待更新列表
        List<TbAutoUpdateEntity> updateEntityList = autoUpdateDao.findUpdateByVectorId(serviceId);
        // Without stored marks every pending record of the map service is taken.
        if (lastTimes == null) {
            for (TbAutoUpdateEntity update : updateEntityList) {
                initVectorUpdateWktMap(newTimeObj, update, dataServiceEntityMap, updateWktMap, updateInfoMap);
            }
        } else {
            JSONObject lastTimeObj = JSONObject.parseObject(lastTimes);
            // The new marks start from the stored ones, so data services with no record in this
            // run keep their old times.
            newTimeObj = new JSONObject(lastTimeObj);
            for (TbAutoUpdateEntity update : updateEntityList) {
                // A record is taken when its data service has no stored mark or when its time is
                // strictly after that mark.
                Timestamp layerTime = lastTimeObj.getTimestamp(update.getDataServiceId());
                if (layerTime == null || update.getTime().after(layerTime)) {
                    initVectorUpdateWktMap(newTimeObj, update, dataServiceEntityMap, updateWktMap, updateInfoMap);
                }
            }
        }

        // Marks already added to newTimeObj are saved, so records of missing data services are
        // not taken again.
        if (updateWktMap.isEmpty()) {
            logger.warn("自动更新,更新wkt为空,跳过此次更新任务");
            vectorService.setLastTime(newTimeObj.toJSONString());
            vectorServiceDao.save(vectorService);
            return;
        }
        // The task receives the WKTs and record details grouped by layer name, plus the old mark
        // string.
        initVectorUpdateTask(updateWktMap, vectorService, updateInfoMap, lastTimes);
        // The marks and cleared flag are saved only after the task was created; an exception there
        // leaves the stored marks as they were.
        vectorService.setLastTime(newTimeObj.toJSONString());
        vectorService.setHasUpdate(false);
        vectorServiceDao.save(vectorService);
    }

    /**
     * The live map service is looked up by entity name, and its storage start and end levels give
     * the cut range, e.g. 3 and 15 give "3-15".
     */
    private static void initVectorUpdateTask(Map<String, List<String>> updateWktMap, TbVectorServiceEntity vectorServiceEntity, Map<String, List<UpdateTimeNodeBean>> updateInfoMap, String lastTime) {
        TbVectorTimelineDao vectorTimelineDao = SpringContextHolder.getBean(TbVectorTimelineDao.class);
        MapServerClient msClient = SpringContextHolder.getBean(MapServerClient.class);
        ITaskService taskService = SpringContextHolder.getBean(ITaskService.class);
        IVectorServiceManager vectorServiceManager = msClient.getClient().getVectorServiceManager();
        IVectorService vectorService = vectorServiceManager.get(vectorServiceEntity.getName());
        IStorageInfo storageInfo = vectorService.getStorageInfo();

        Long date = (new Date()).getTime();
        Timestamp timestamp = new Timestamp(date);

        TbVectorTimelineEntity timelineEntity = new TbVectorTimelineEntity();
        timelineEntity.setTime(timestamp);
        timelineEntity.setCreateTime(timestamp);
        timelineEntity.setStatus(TbCutTaskGroupEntity.STATUS_WAITING);
        timelineEntity.setCutConfig(storageInfo.getStartLevel() + "-" + storageInfo.getEndLevel());
        // The WKT map and the per-layer record lists are stored as JSON text; the last time may be
        // null when the service had no marks.
        timelineEntity.setWkt(JSONObject.toJSONString(updateWktMap));
        timelineEntity.setServiceId(vectorServiceEntity.getId());
        timelineEntity.setUpdateInfo(JSONObject.toJSONString(updateInfoMap));
        timelineEntity.setLastTime(lastTime);
        taskService.addUpdateVectorTask(timelineEntity, vectorService, vectorServiceEntity.getName(), updateWktMap, date);
    }

    /**
     * Adds one record to the per-layer WKT and detail maps.
     */
    private static void initVectorUpdateWktMap(JSONObject newTimeObj, TbAutoUpdateEntity update, Map<String, TbDataServiceEntity> dataServiceEntityMap, Map<String, List<String>> updateWktMap,
                                               Map<String, List<UpdateTimeNodeBean>> updateInfoMap) {
        //获取数据服务名称(图层名)
        String tableName = update.getLayer();
        //获取数据服务id
        String dataServiceId = update.getDataServiceId();
        //更新newTimeObj中存储的数据服务更新标记
        updateVectorMarkTime(newTimeObj, dataServiceId, update.getTime());
        TbDataServiceEntity dataService = dataServiceEntityMap.get(dataServiceId);
        if (dataService == null) {
            //数据服务不存在时只打印日志,跳过该更新记录
            logger.error("地图服务自动更新, 数据服务未找到, tableName: " + tableName);
            return;
        }
        String layerName = dataService.getName();
        //将更新记录加入所需更新清单中
        List<String> wktList = updateWktMap.get(layerName);
        if (wktList == null) {
            wktList = new ArrayList<>();
            wktList.add(update.getWkt());
            updateWktMap.put(layerName, wktList);
        } else {
            wktList.add(update.getWkt());
        }
        //添加更新记录
        UpdateTimeNodeBean updateNodeBean = new UpdateTimeNodeBean(update.getId(), update.getTime(), update.getWkt());
        if (updateInfoMap.get(layerName) == null) {
            List<UpdateTimeNodeBean> updateNodeBeanList = new ArrayList<>();
            updateNodeBeanList.add(updateNodeBean);
            updateInfoMap.put(layerName, updateNodeBeanList);
        } else {
            updateInfoMap.get(layerName).add(updateNodeBean);
        }
    }

    /**
     * Keeps the later of the stored time and the given time under the data service id; equal times
     * leave the stored one, e.g. a stored 10:00 with 09:00 stays 10:00.
     */
    private static void updateVectorMarkTime(JSONObject timeObj, String serviceId, Timestamp updateTime) {
        //serviceId是数据服务id,作为timeObj的键,值为该数据服务最近的更新时间
        Timestamp curTime = timeObj.getTimestamp(serviceId);
        if (curTime != null) {
            if (curTime.before(updateTime)) {
                timeObj.put(serviceId, updateTime);
            }
        } else {
            timeObj.put(serviceId, updateTime);
        }
    }

    /**
     * Runs the update check for one data service by id; any exception is logged and swallowed, so
     * the caller continues.
     */
    public static void reCheckData(String serviceId) {
        try {
            IUpdateCheckService updateCheckService = SpringContextHolder.getBean(IUpdateCheckService.class);
            updateCheckService.startCheck(serviceId, null);
        } catch (Exception e) {
            logger.error("服务更新巡检出错: " + e.getMessage());
        }
    }

    /**
     * Runs the update check for one map service by name and reloads the entity by id so the flag
     * it may have set is seen. If the check or the reload throws, the passed-in entity and its own
     * flag are used instead.
     */
    public static TbVectorServiceEntity reCheckVector(TbVectorServiceDao vectorServiceDao, TbVectorServiceEntity vectorService) {
        try {
            IUpdateCheckService updateCheckService = SpringContextHolder.getBean(IUpdateCheckService.class);
            updateCheckService.startCheck(null, vectorService.getName());
            vectorService = vectorServiceDao.findById(vectorService.getId()).orElse(null);
        } catch (Exception e) {
            logger.error("服务更新巡检出错: " + e.getMessage());
        }
        // A service deleted during the check, or one without updates, gives null.
        if (vectorService == null || !vectorService.getHasUpdate()) {
            logger.info("定向更新巡查任务执行, 不存在更新");
            return null;
        }
        return vectorService;
    }

}
