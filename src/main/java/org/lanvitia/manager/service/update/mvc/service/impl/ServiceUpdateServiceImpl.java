/*
 * Runs map-service updates and keeps their timeline of tile-time nodes. An immediate update
 * resolves the service row by id or name and the engine service by name, then requires the tile
 * time to be later than the newest node. It builds a layer-to-WKT map from XML or pushed JSON,
 * clears failed nodes, prepares a node that remembers the service's previous lastTime JSON, and
 * hands the work to the task service. Deferred updates store a plan and register a one-shot Quartz
 * job. Deleting a node reverses an update: it restores that remembered lastTime and queues a tile
 * rollback from the node's time up to the next node's time.
 */
package org.lanvitia.manager.service.update.mvc.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.northpool.service.config.vector_service.IVectorService;
import com.northpool.service.config.vector_service.storage.IStorageInfo;
import com.northpool.service.manager.vector_service.IVectorServiceManager;
import com.northpool.spatial.grid.ScanLine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;

import org.apache.commons.lang3.StringUtils;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTReader;
import org.quartz.JobDataMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;
import org.lanvitia.manager.base.exception.BusinessException;
import org.lanvitia.manager.base.orm.query.QuerySpecification;
import org.lanvitia.manager.config.MapServerClient;
import org.lanvitia.manager.service.task.mvc.dto.TbCutTaskGroupEntity;
import org.lanvitia.manager.service.task.mvc.service.ITaskService;
import org.lanvitia.manager.service.update.mvc.bean.query.SaveUpdateBean;
import org.lanvitia.manager.service.update.mvc.bean.query.VectorUpdateQueryBean;
import org.lanvitia.manager.service.update.mvc.bean.xml.ServiceUpdateRoot;
import org.lanvitia.manager.service.update.mvc.bean.xml.base.Layer;
import org.lanvitia.manager.service.update.mvc.dao.SimpleVectorTimelineDao;
import org.lanvitia.manager.service.update.mvc.dao.TbAutoUpdateDao;
import org.lanvitia.manager.service.update.mvc.dao.TbUpdatePlanDao;
import org.lanvitia.manager.service.update.mvc.dao.TbVectorTimelineDao;
import org.lanvitia.manager.service.update.mvc.dao.VTbVectorTimelineDao;
import org.lanvitia.manager.service.update.mvc.dto.TbAutoUpdateEntity;
import org.lanvitia.manager.service.update.mvc.dto.TbUpdatePlanEntity;
import org.lanvitia.manager.service.update.mvc.dto.TbVectorTimelineEntity;
import org.lanvitia.manager.service.update.mvc.job.QuartzManager;
import org.lanvitia.manager.service.update.mvc.job.ServiceDeferredUpdateQuartzJob;
import org.lanvitia.manager.service.update.mvc.service.IServiceUpdateService;
import org.lanvitia.manager.service.update.mvc.utils.CronStringUtil;
import org.lanvitia.manager.service.update.mvc.utils.XmlUtil;
import org.lanvitia.manager.service.vector.mvc.dao.TbVectorServiceDao;
import org.lanvitia.manager.service.vector.mvc.dto.TbVectorServiceEntity;
import org.xml.sax.SAXException;

/**
 * 地图服务更新，与 DataUpdateServiceImpl 对应。更新范围按图层给出（图层id → WKT 列表），服务的上次更新时间是
 * json：{数据服务id: 时间}。Every public method runs in one transaction, so changes to entities loaded here
 * are written on commit even without an explicit save.
 */
@Service
@Transactional
public class ServiceUpdateServiceImpl implements IServiceUpdateService {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private TbVectorTimelineDao vectorTimelineDao;

    @Autowired
    private SimpleVectorTimelineDao simpleVectorTimelineDao;

    @Autowired
    private VTbVectorTimelineDao vTbVectorTimelineDao;

    @Autowired
    private TbVectorServiceDao vectorServiceDao;

    @Autowired
    private MapServerClient msClient;

    @Autowired
    ITaskService taskService;

    @Autowired
    private TbAutoUpdateDao updateDao;

    @Autowired
    private TbUpdatePlanDao updatePlanDao;

    /**
     * Entity property used to sort the timeline list by tile time.
     */
    private final String CONST_FIELD_TIME = "time";

    @Override
    public Page<Object> list(VectorUpdateQueryBean filter) {
        // Filters are written as "Q_field_type_OP=value" strings joined with ";"; for example, id
        // "a1" and status 2 give "Q_serviceId_S_EQ=a1;Q_status_N_EQ=2".
        List<String> params = new ArrayList<>();
        if (StringUtils.isNotEmpty(filter.getId())) {
            params.add("Q_serviceId_S_EQ=" + filter.getId());
        }
        if (filter.getStatus() != null) {
            params.add("Q_status_N_EQ=" + filter.getStatus());
        }
        // Accepts "asc" or "desc" in any case; any other value throws IllegalArgumentException.
        Sort.Direction sortDirection = Sort.Direction.fromString(filter.getTimeSort());
        // 添加条件过滤
        QuerySpecification qs = params.size() > 0 ? new QuerySpecification<>(StringUtils.join(params, ";")) : null;
        // The page index goes straight to PageRequest.of, which counts pages from zero.
        PageRequest pageRequest = PageRequest.of(filter.getPageIndex(), filter.getRows(), Sort.by(sortDirection, CONST_FIELD_TIME));
        // The full list reads the view, which adds the service name, style, grid and SRID of each node.
        if (filter.getSimple()) {
            return simpleVectorTimelineDao.findAll(qs, pageRequest);
        } else {
            return vTbVectorTimelineDao.findAll(qs, pageRequest);
        }
    }

    @Override
    public List<TbAutoUpdateEntity> getUpdateInfo(VectorUpdateQueryBean filter) {
        TbVectorServiceEntity vectorService = getServiceInfoInPg(filter.getId());
        // Only auto-update records newer than the service's stored times are returned. For
        // example, with lastTime {"d1": t1}, a d1 record at t1 or earlier is dropped and any d2
        // record is kept.
        return newerUpdates(updateDao.findUpdateByVectorId(vectorService.getId()), vectorService.getLastTime());
    }

    /**
     * 立即更新（定时更新计划到时执行）
     *
     * @param updatePlanEntity : 任务信息实体
     */
    @Override
    public void startServiceUpdateTask(TbUpdatePlanEntity updatePlanEntity) throws JAXBException, SAXException {
        // Update info and layer times are null here, so this path works only for XML plans.
        startServiceUpdateTask(
                updatePlanEntity.getServiceId(),
                updatePlanEntity.getTime().getTime(),
                updatePlanEntity.getXml(),
                updatePlanEntity.getSourceType(),
                null,
                null
        );
    }

    /**
     * 开始更新任务
     *
     * @param id               : 地图服务ID或名称
     * @param timeStamp        : 瓦片时间戳
     * @param updateData       : xml 或者 json（图层id → WKT 列表）
     * @param updateSourceType : 接受更新数据的格式类型
     * @param updateInfo       : 地图服务更新信息（SaveUpdateBean.updateInfo），存入时间轴
     * @param layerTimeStamp   : 推送更新时各数据服务的上次更新时间 json（SaveUpdateBean.layerTimeStamp）
     */
    @Override
    public void startServiceUpdateTask(String id,
                                       Long timeStamp,
                                       String updateData,
                                       Integer updateSourceType,
                                       String updateInfo,
                                       String layerTimeStamp) throws JAXBException, SAXException {
        // The id may be an id or a name; from here on the resolved row id is used, so timeline
        // nodes are always keyed by the real id.
        TbVectorServiceEntity service = getServiceInfoInPg(id);
        // Rejects the call before anything is parsed or rolled back when the tile time is not
        // strictly later than the newest node.
        checkTileTime(service.getId(), timeStamp);
        IVectorService vectorService = getServiceInfoInEngine(service.getName());
        // Any type other than TYPE_PUSH_UPDATE, the manual type included, takes the XML path.
        boolean push = updateSourceType.equals(SaveUpdateBean.TYPE_PUSH_UPDATE);
        Map<String, List<String>> wktMap;
        Map<String, Timestamp> layerTimes = null;
        // Stays null for push updates, so the node has no XML; delete relies on that to read the
        // ranges from the stored JSON instead.
        String xml = null;
        if (push) {
            // Maps each data service id to its new last time; the values are converted to
            // Timestamp while parsing.
            layerTimes = JSONObject.parseObject(layerTimeStamp, new TypeReference<Map<String, Timestamp>>() {
            });
            // Pushed ranges are a JSON object of layer id to WKT list, for example
            // {"l1":["POLYGON(...)"]}.
            wktMap = JSONObject.parseObject(updateData, new TypeReference<Map<String, List<String>>>() {
            });
        } else {
            xml = updateData;
            // The XML is checked against its schema and then unmarshalled; invalid XML throws
            // here, before any failed node is rolled back.
            wktMap = getWktMap(XmlUtil.check(xml, ServiceUpdateRoot.class));
        }

        // 回滚所有未成功的更新; it runs before the last times are read, since it restores them.
        rollBackFailUpdate(service.getId());

        IStorageInfo storageInfo = vectorService.getStorageInfo();
        TbVectorTimelineEntity timelineEntity = new TbVectorTimelineEntity();
        timelineEntity.setTime(new Timestamp(timeStamp)); // 瓦片时间戳
        timelineEntity.setCreateTime(new Timestamp(new Date().getTime()));
        timelineEntity.setStatus(TbCutTaskGroupEntity.STATUS_WAITING);
        timelineEntity.setXml(xml);
        // Stores the engine's level range as "start-end"; start level 0 and end level 18 give
        // "0-18".
        timelineEntity.setCutConfig(storageInfo.getStartLevel() + "-" + storageInfo.getEndLevel());
        // The ranges are stored as JSON for XML updates too, so any node can be rolled back from
        // this column.
        timelineEntity.setWkt(JSONObject.toJSONString(wktMap));
        timelineEntity.setServiceId(service.getId());
        timelineEntity.setUpdateInfo(updateInfo);
        // Keeps the service's last times from before this update, so a delete can restore them.
        timelineEntity.setLastTime(service.getLastTime());

        // Manual XML updates leave lastTime and hasUpdate unchanged; only pushes move the
        // per-data-service marks forward.
        if (push) {
            // The pushed times are merged into the service's marks, as the auto update does.
            JSONObject newTimeObj = StringUtils.isNotEmpty(service.getLastTime())
                    ? JSONObject.parseObject(service.getLastTime()) : new JSONObject();
            // putAll overwrites keys present in both. For example, {"d1":t0,"d2":t0} merged with
            // {"d1":t1} becomes {"d1":t1,"d2":t0}.
            newTimeObj.putAll(layerTimes);
            service.setLastTime(newTimeObj.toJSONString());
            service.setHasUpdate(false);
        }
        // The node is not saved in this method; it is passed to the task service together with the
        // parsed ranges and the tile time.
        taskService.addUpdateVectorTask(timelineEntity, vectorService, service.getName(), wktMap, timeStamp);
    }

    /**
     * Deletes every failed timeline node of the service without re-checking; one failure is logged
     * and does not stop the others.
     */
    private void rollBackFailUpdate(String serviceId) {
        // Each delete restores the service's lastTime from the failed node and queues a rollback
        // of its tiles. The call is made inside this class, so it joins the current transaction.
        // Errors are only logged, so the new update still starts.
        for (TbVectorTimelineEntity timelineEntity : vectorTimelineDao.findFailNodes(serviceId)) {
            try {
                delete(timelineEntity.getId(), false);
            } catch (Exception e) {
                logger.error("更新回滚出错");
                e.printStackTrace();
            }
        }
    }

    /**
     * 注册更新参数信息
     *
     * @param id       : 地图服务ID
     * @param xml      : xml 内容
     * @param cronTime : 定时时间
     */
    @Override
    public void addDeferredUpdateTask(String id,
                                      String xml,
                                      String cronTime,
                                      Long timeStamp,
                                      Integer updateSourceType) throws JAXBException, SAXException {
        // Checks against the timeline using the id exactly as given, without resolving a name
        // first.
        checkTileTime(id, timeStamp);
        // Only XML plans are validated up front; push data is stored unchecked.
        if (updateSourceType.equals(SaveUpdateBean.TYPE_MANUAL_UPDATE)) {
            XmlUtil.check(xml, ServiceUpdateRoot.class);
        }

        // Turns "yyyy-MM-dd HH:mm:ss" into a one-shot cron that includes the year; a malformed
        // time throws BusinessException before anything is scheduled.
        String cron = CronStringUtil.deferredCron(cronTime);
        TbUpdatePlanEntity updatePlanEntity = new TbUpdatePlanEntity();
        updatePlanEntity.setXml(xml);
        updatePlanEntity.setServiceId(id);
        updatePlanEntity.setCronTrigger(cron);
        updatePlanEntity.setSourceType(updateSourceType);
        updatePlanEntity.setTime(new Timestamp(timeStamp));
        updatePlanEntity.setStatus(TbUpdatePlanEntity.STATUS_ON);
        updatePlanEntity.setType(TbUpdatePlanEntity.TYPE_DEFERRED);
        updatePlanEntity.setResType(TbUpdatePlanEntity.RES_VECTOR);
        updatePlanEntity.setCreateTime(new Timestamp(System.currentTimeMillis()));

        JobDataMap dataMap = new JobDataMap();
        // The plan entity object itself, not its id, is placed in the job data for the deferred
        // job.
        dataMap.put("plan", updatePlanEntity);

        // Each service has at most one deferred job, named by prefix plus service id. A newer plan
        // replaces the scheduled job, but earlier plan rows are left unchanged here.
        String jobName = TbUpdatePlanEntity.PREFIX_DEFERRED + id;
        if (QuartzManager.isJobExists(jobName)) {
            QuartzManager.removeJob(jobName);
            logger.warn("存在任务名称相同的延迟更新计划");
        }
        // The job is scheduled before the row is saved, so a cron that Quartz refuses (for example
        // a time already past) leaves no new row. Any job of the same name has already been
        // removed by then.
        QuartzManager.addJob(jobName, ServiceDeferredUpdateQuartzJob.class, cron, dataMap);

        updatePlanDao.save(updatePlanEntity);
    }

    @Override
    public void startUpdateRollbackTask(String dataId,
                                        ServiceUpdateRoot updateRoot,
                                        Long timeStamp,
                                        Long nextTime) {
        TbVectorServiceEntity serviceEntity = getServiceInfoInPg(dataId);
        IVectorService vectorService = getServiceInfoInEngine(serviceEntity.getName());
        // Queues a tile rollback for the XML ranges between the two times without reading or
        // changing any timeline row.
        taskService.addUpdateVectorRollBackTask(vectorService, serviceEntity.getName(), getWktMap(updateRoot), timeStamp, nextTime);
    }

    /**
     * 删除更新
     */
    @Override
    public void delete(String id, boolean reCheck) throws JAXBException, SAXException {
        TbVectorTimelineEntity curTimeNode = vectorTimelineDao.findById(id).orElse(null);
        if (curTimeNode == null) {
            throw new BusinessException("节点不存在");
        }

        TbVectorServiceEntity serviceEntity = getServiceInfoInPg(curTimeNode.getServiceId());
        IVectorService vectorService = getServiceInfoInEngine(serviceEntity.getName());

        // Later nodes matter because the rollback must stop at the next node's time, leaving newer
        // updates in place.
        List<TbVectorTimelineEntity> nextTimeNodes = vectorTimelineDao.findNextTimeNode(serviceEntity.getId(), curTimeNode.getTime());
        // Oldest first, so the first node is the next one; null means this node is the newest.
        Long nextTime = nextTimeNodes.size() > 0 ? nextTimeNodes.get(0).getTime().getTime() : null;

        Map<String, List<String>> wktMap;
        // Nodes without XML came from push or auto updates, so their WKTs are read from the stored JSON.
        if (StringUtils.isEmpty(curTimeNode.getXml())) {
            wktMap = JSONObject.parseObject(curTimeNode.getWkt(), new TypeReference<Map<String, List<String>>>() {
            });
        } else {
            wktMap = getWktMap(XmlUtil.check(curTimeNode.getXml(), ServiceUpdateRoot.class));
        }

        // Returns the per-data-service marks to their values from before this node's update.
        serviceEntity.setLastTime(curTimeNode.getLastTime());

        // The range runs from this node's tile time to the next node's time, or has no end when
        // nextTime is null.
        taskService.addUpdateVectorRollBackTask(vectorService, serviceEntity.getName(), wktMap, curTimeNode.getTime().getTime(), nextTime);
        vectorTimelineDao.deleteById(id);

        // With reCheck, hasUpdate is computed again from the auto-update records newer than the
        // restored times; when there are none, the flag is left as it was.
        if (reCheck && StringUtils.isNotEmpty(curTimeNode.getLastTime())) {
            List<TbAutoUpdateEntity> updateEntityList = newerUpdates(updateDao.findUpdateByVectorId(serviceEntity.getId()), curTimeNode.getLastTime());
            serviceEntity.setHasUpdate(updateEntityList.size() > 0);
        }
        // Saved explicitly so the restored lastTime and any recomputed hasUpdate are written.
        vectorServiceDao.save(serviceEntity);
    }

    @Override
    public String checkXml(MultipartFile multipartFile, String dataId) throws Exception {
        // The dataId argument plays no part in the check; only the uploaded file is read.
        Map<String, List<String>> wktMap = getWktMap(XmlUtil.check(multipartFile, ServiceUpdateRoot.class));

        for (Map.Entry<String, List<String>> entry : wktMap.entrySet()) {
            List<String> wktList = entry.getValue();
            // Each WKT must parse with JTS and be accepted by ScanLine.create. Any exception is
            // reported with the layer id and a 1-based position, so the third WKT of layer "l1"
            // gives "图层 l1 的第 3个 …".
            for (int i = 0; i < wktList.size(); i++) {
                try {
                    Geometry geom = new WKTReader().read(wktList.get(i));
                    ScanLine.create(geom);
                } catch (Exception e) {
                    throw new BusinessException("图层 " + entry.getKey() + " 的第 " + (i + 1) + "个 WKT 不是标准的WKT");
                }
            }
        }

        // Returns {"wktMap": layer id to WKT list, "xml": file text}; both reads decode the file
        // bytes as UTF-8.
        JSONObject object = new JSONObject();
        object.put("wktMap", JSONObject.toJSON(wktMap));
        object.put("xml", new String(multipartFile.getBytes(), "UTF-8"));
        return object.toJSONString();
    }

    @Override
    public String getDemoXml() {
        try {
            // Reads the sample update_service.xml from the classpath; a missing resource gives a
            // null stream and fails here.
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    this.getClass().getClassLoader().getResourceAsStream("update_service.xml"), "utf-8"));
            StringBuffer buffer = new StringBuffer();
            String line = null;
            while ((line = in.readLine()) != null) {
                // Every line, the last one included, ends with "\r\n", whatever line endings the
                // file had.
                buffer.append(line + "\r\n");
            }
            return buffer.toString();
        } catch (IOException e) {
            logger.error("读取文件失败：", e);
            throw new BusinessException("读取文件失败：" + e.getMessage());
        }
    }

    /**
     * WKTs of each layer, keyed by layer id in document order.
     */
    private Map<String, List<String>> getWktMap(ServiceUpdateRoot updateRoot) {
        // A LinkedHashMap keeps layer order; a repeated layer id keeps its first position but
        // takes the later WKT list.
        Map<String, List<String>> wktMap = new LinkedHashMap<>();
        for (Layer layer : updateRoot.getLayers().getLayer()) {
            wktMap.put(layer.getId(), layer.getWkts().getWkt());
        }
        return wktMap;
    }

    /**
     * Keeps the records strictly newer than the service's time for their data service; a data
     * service without a time, or a service without any, keeps all its records.
     */
    private List<TbAutoUpdateEntity> newerUpdates(List<TbAutoUpdateEntity> updateEntityList, String lastTime) {
        if (StringUtils.isEmpty(lastTime)) {
            return updateEntityList;
        }
        JSONObject lastTimeObj = JSONObject.parseObject(lastTime);
        return updateEntityList.stream().filter(item -> {
            // Looks up the record's data service in the lastTime JSON; a missing key gives null,
            // which keeps the record.
            Timestamp layerTime = lastTimeObj.getTimestamp(item.getDataServiceId());
            // Strictly after, so a record whose time equals the stored mark counts as already
            // applied.
            return layerTime == null || item.getTime().after(layerTime);
        }).collect(Collectors.toList());
    }

    /**
     * Reads the service row by id or name; throws when it is missing.
     */
    private TbVectorServiceEntity getServiceInfoInPg(String serviceId) {
        // Only the first matching row is used.
        List<TbVectorServiceEntity> services = vectorServiceDao.findByIds(new String[]{serviceId});
        if (services.isEmpty()) {
            throw new BusinessException("地图服务不存在");
        }
        return services.get(0);
    }

    /**
     * The engine knows vector services by name.
     */
    private IVectorService getServiceInfoInEngine(String serviceName) {
        // The engine client is asked on every call, so a service removed from the engine fails
        // here even when its row still exists.
        IVectorServiceManager vectorServiceManager = msClient.getClient().getVectorServiceManager();
        IVectorService vectorService = vectorServiceManager.get(serviceName);
        if (vectorService == null) {
            throw new BusinessException("地图服务不存在");
        }
        return vectorService;
    }

    /**
     * Allows only strictly increasing tile times per service: with a newest node at 1000 ms, 1000
     * is rejected and 1001 accepted. A service with no nodes accepts any time.
     */
    private void checkTileTime(String serviceId, Long time) {
        Timestamp lastTime = vectorTimelineDao.findLastTimeStamp(serviceId);
        if (lastTime == null) {
            return;
        }
        Timestamp newTime = new Timestamp(time);
        // Timestamp equality also compares nanoseconds, so this is the same as "not after
        // lastTime".
        if (newTime.before(lastTime) || newTime.equals(lastTime)) {
            throw new BusinessException("更新瓦片时相要大于上次更新的瓦片时相,上次的瓦片时相为: " + lastTime.toLocalDateTime());
        }
    }

}
