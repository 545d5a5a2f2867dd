/*
 * Runs tile updates for data services as a timeline of nodes per service. Starting an update first
 * rejects a tile time that is not later than the newest node, rolls back failed nodes, then builds
 * a waiting node with the WKT areas and cut levels and hands it to the task service; a push update
 * also clears the service's hasUpdate flag and resets its last time. Deferred updates become
 * Quartz cron jobs carrying the plan and are also saved as plan rows. Deleting a node queues a
 * rollback over the same areas, restores the last time stored on the node and can recompute
 * hasUpdate.
 */
package org.lanvitia.manager.service.update.mvc.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.northpool.service.config.vector_service.IVectorService;
import com.northpool.service.manager.vector_service.IVectorServiceManager;
import com.northpool.spatial.grid.ScanLine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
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
import org.lanvitia.manager.service.data.mvc.dao.TbDataServiceDao;
import org.lanvitia.manager.service.data.mvc.dao.VTbDataServiceDao;
import org.lanvitia.manager.service.data.mvc.dto.TbDataServiceEntity;
import org.lanvitia.manager.service.data.mvc.dto.VTbDataServiceEntity;
import org.lanvitia.manager.service.task.mvc.dto.TbCutTaskGroupEntity;
import org.lanvitia.manager.service.task.mvc.service.ITaskService;
import org.lanvitia.manager.service.update.mvc.bean.query.DataUpdateQueryBean;
import org.lanvitia.manager.service.update.mvc.bean.query.SaveUpdateBean;
import org.lanvitia.manager.service.update.mvc.bean.xml.LayerUpdateRoot;
import org.lanvitia.manager.service.update.mvc.dao.SimpleDataTimelineDao;
import org.lanvitia.manager.service.update.mvc.dao.TbAutoUpdateDao;
import org.lanvitia.manager.service.update.mvc.dao.TbDataTimeLineDao;
import org.lanvitia.manager.service.update.mvc.dao.TbUpdatePlanDao;
import org.lanvitia.manager.service.update.mvc.dto.SimpleDataTimeLineEntity;
import org.lanvitia.manager.service.update.mvc.dto.TbAutoUpdateEntity;
import org.lanvitia.manager.service.update.mvc.dto.TbDataTimelineEntity;
import org.lanvitia.manager.service.update.mvc.dto.TbUpdatePlanEntity;
import org.lanvitia.manager.service.update.mvc.job.QuartzManager;
import org.lanvitia.manager.service.update.mvc.job.ServiceDeferredUpdateQuartzJob;
import org.lanvitia.manager.service.update.mvc.service.IDataUpdateService;
import org.lanvitia.manager.service.update.mvc.service.IUpdateCheckService;
import org.lanvitia.manager.service.update.mvc.utils.CronStringUtil;
import org.lanvitia.manager.service.update.mvc.utils.XmlUtil;
import org.lanvitia.manager.service.vector.mvc.bean.CutConfig;
import org.xml.sax.SAXException;

@Service
@Transactional
public class DataUpdateServiceImpl implements IDataUpdateService {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Timeline nodes: one row per update, holding its tile time, status, WKT list or XML, and the
     * service's previous last time.
     */
    @Autowired
    TbDataTimeLineDao dataTimeLineDao;

    @Autowired
    private MapServerClient msClient;

    @Autowired
    ITaskService taskService;

    @Autowired
    private TbDataServiceDao dataServiceDao;

    @Autowired
    private VTbDataServiceDao vTbDataServiceDao;

    @Autowired
    private SimpleDataTimelineDao simpleDataTimelineDao;

    /**
     * Auto-update records per data service; their times are compared against the service's last
     * time to decide whether updates are pending.
     */
    @Autowired
    private TbAutoUpdateDao updateDao;

    @Autowired
    private TbUpdatePlanDao updatePlanDao;

    @Autowired
    private IUpdateCheckService updateCheckService;


    /**
     * Entity property that every timeline listing sorts by.
     */
    private final String CONST_FIELD_TIME = "time";

    @Override
    public Page<Object> list(DataUpdateQueryBean filter) {
        // Passed straight to PageRequest.of, which counts pages from zero.
        Integer page = filter.getPageIndex();
        Integer rows = filter.getRows();
        String id = filter.getId();
        List<String> params = new ArrayList<>();
        if (StringUtils.isNotEmpty(id)) {
            params.add("Q_serviceId_S_EQ=" + id);
        }
        if (filter.getStatus() != null) {
            params.add(";Q_status_N_EQ=" + filter.getStatus());
        }
        // Sort.Direction.fromString accepts asc or desc in any letter case and throws
        // IllegalArgumentException for any other value.
        Sort.Direction sortDirection = Sort.Direction.fromString(filter.getTimeSort());
        // 添加条件过滤
        QuerySpecification qs = params.size() > 0 ? new QuerySpecification<>(StringUtils.join(params, ";")) : null;
        // The simple flag only picks the lighter timeline projection; both branches page and sort
        // the same way.
        if (filter.getSimple()) {
            return simpleDataTimelineDao.findAll(qs,
                    PageRequest.of(
                            page,
                            rows,
                            Sort.by(sortDirection, CONST_FIELD_TIME)
                    ));
        } else {
            return dataTimeLineDao.findAll(qs,
                    PageRequest.of(
                            page,
                            rows,
                            Sort.by(sortDirection, CONST_FIELD_TIME)
                    ));
        }
    }

    @Override
    public Page<SimpleDataTimeLineEntity> list(String id) {
        List<String> params = new ArrayList<>();
        if (StringUtils.isNotEmpty(id)) {
            params.add("Q_serviceId_S_EQ=" + id);
        }

        return null;
    }

    @Override
    public List<TbAutoUpdateEntity> getUpdateInfo(DataUpdateQueryBean filter) {
        TbDataServiceEntity dataService = dataServiceDao.findById(filter.getId()).orElse(null);
        if (dataService == null) {
            throw new BusinessException("未找到数据服务, serviceId: " + filter.getId());
        } else {
            Timestamp lastTime = dataService.getLastTime();
            List<TbAutoUpdateEntity> updateEntityList = updateDao.findUpdateByDataId(filter.getId());
            // Only records strictly after the last time count: with a last time of 10:00, a record
            // at 10:00 is dropped and one at 10:01 is kept.
            if (lastTime != null) {
                return updateEntityList.stream().filter(item -> item.getTime().after(lastTime)).collect(Collectors.toList());
            } else {
                return updateEntityList;
            }
        }
    }

    /**
     * 立即更新
     *
     * @param updatePlanEntity : 任务信息实体
     */
    @Override
    public void startLayerUpdateTask(TbUpdatePlanEntity updatePlanEntity) throws Exception {
        // lastLayerTime is null here, so a push plan's last time is cleared.
        startLayerUpdateTask(
                updatePlanEntity.getServiceId(),
                updatePlanEntity.getXml(),
                updatePlanEntity.getTime().getTime(),
                updatePlanEntity.getSourceType(),
                null
        );
    }

    /**
     * 开始更新任务
     *
     * @param serviceId        : 数据服务ID
     * @param time             : 瓦片时间戳
     * @param updateData       : xml 或者 json
     * @param updateSourceType : 接受更新数据的格式类型
     * @param lastLayerTime    : 上一次瓦片时间
     */
    @Override
    public void startLayerUpdateTask(String serviceId,
                                     String updateData,
                                     Long time,
                                     Integer updateSourceType,
                                     String lastLayerTime) throws Exception {
        // Rejects a tile time that is not later than the newest timeline node before anything is
        // read or changed.
        checkTileTime(serviceId, time);

        // The service must exist both in the database view and in the map engine; either lookup
        // throws BusinessException otherwise.
        VTbDataServiceEntity service = getServiceInfoInPg(serviceId);
        IVectorService vectorService = getServiceInfoInEngine(serviceId);
        List<String> wktList = null;
        String xml = null;
        // A push update carries a JSON array of WKT strings and leaves xml null, which is how
        // delete() later tells the two kinds of node apart.
        if (updateSourceType.equals(SaveUpdateBean.TYPE_PUSH_UPDATE)) {
            TbDataServiceEntity dataServiceEntity = dataServiceDao.findById(service.getId()).orElse(null);
            // No save call follows here; these changes persist only through the surrounding
            // transaction, if the entity is managed by it.
            dataServiceEntity.setHasUpdate(false);
            Map<String, Timestamp> timestampMap = JSONObject.parseObject(lastLayerTime, new TypeReference<Map<String, Timestamp>>() {
            });
            // The map is keyed by table name; a missing map or key sets the last time to null.
            Timestamp timestamp = timestampMap == null ? null : timestampMap.get(service.getTableName());
            dataServiceEntity.setLastTime(timestamp);
            wktList = JSONObject.parseObject(updateData, new TypeReference<List<String>>() {
            });
        } else {
            // Other source types are parsed as LayerUpdateRoot XML, and the raw XML is kept on the
            // node so delete() can parse its WKTs again.
            xml = updateData;
            LayerUpdateRoot updateRoot = XmlUtil.check(xml, LayerUpdateRoot.class);
            wktList = updateRoot.getWkts().getWkt();
        }

        // 回滚所有未成功的更新
        rollBackFailUpdate();

        CutConfig cutConfig = JSON.parseObject(service.getCutConfig(), CutConfig.class);
        // Only the first two entries are used: cut levels {5, 16} become the text "5-16".
        Integer[] levels = cutConfig.getCutLevel();
        TbDataTimelineEntity dataTimelineEntity = new TbDataTimelineEntity();
        dataTimelineEntity.setTime(new Timestamp(time)); // 瓦片时间戳
        dataTimelineEntity.setCreateTime(new Timestamp(new Date().getTime()));
        dataTimelineEntity.setStatus(TbCutTaskGroupEntity.STATUS_WAITING);
        dataTimelineEntity.setXml(xml);

        // 转换缓存等级
        dataTimelineEntity.setCutConfig(levels[0] + "-" + levels[1]);
        // The WKT list is stored as JSON for both source types, so delete() can fall back on it
        // when the node has no XML.
        dataTimelineEntity.setWkt(JSONObject.toJSONString(wktList));
        dataTimelineEntity.setServiceId(service.getId());
        // Taken from the view entity fetched at the start, not from the table entity the push
        // branch just changed; delete() restores this value when the node is removed.
        dataTimelineEntity.setLastTime(service.getLastTime());
        taskService.addUpdateDataTask(dataTimelineEntity, vectorService, service.getName(), wktList, time);
    }

    /**
     * Deletes every timeline node the DAO reports as failed, each through delete(id, false), which
     * queues a rollback over its areas and restores the service's last time without recomputing
     * hasUpdate. A failure on one node is logged and the loop moves on to the next, so the new
     * update still starts.
     */
    private void rollBackFailUpdate(){
        List<TbDataTimelineEntity> dataTimelineEntityList = dataTimeLineDao.findFailTimeNode();
        if(dataTimelineEntityList.isEmpty()){
            return;
        }
        for(TbDataTimelineEntity timelineEntity: dataTimelineEntityList){
            try {
                delete(timelineEntity.getId(),false);
            }catch (Exception e){
                logger.error("更新回滚出错");
                e.printStackTrace();
            }
        }
    }

    /**
     * 注册更新参数信息
     *
     * @param id       : 数据服务ID
     * @param xml      : xml 内容
     * @param cronTime : cron 表达式
     */
    @Override
    public void addDeferredUpdateTask(String id,
                                      String xml,
                                      String cronTime,
                                      Long timeStamp,
                                      Integer updateSourceType
    ) throws JAXBException, SAXException {
        // A manual update carries an XML payload, so only that type is validated now; other types
        // are stored unchecked.
        checkTileTime(id, timeStamp);
        if (updateSourceType.equals(SaveUpdateBean.TYPE_MANUAL_UPDATE)) {
            XmlUtil.check(xml, LayerUpdateRoot.class);
        }

        // Turns the requested time into the cron expression used both for the Quartz trigger and
        // on the saved plan.
        String cron = CronStringUtil.deferredCron(cronTime);
        TbUpdatePlanEntity updatePlanEntity = new TbUpdatePlanEntity();
        updatePlanEntity.setXml(xml);
        updatePlanEntity.setServiceId(id);
        updatePlanEntity.setCronTrigger(cron);
        updatePlanEntity.setSourceType(updateSourceType);
        updatePlanEntity.setTime(new Timestamp(timeStamp));
        updatePlanEntity.setStatus(TbUpdatePlanEntity.STATUS_ON);
        updatePlanEntity.setType(TbUpdatePlanEntity.TYPE_DEFERRED);
        updatePlanEntity.setResType(TbUpdatePlanEntity.RES_DATA);
        updatePlanEntity.setCreateTime(new Timestamp(System.currentTimeMillis()));

        JobDataMap dataMap = new JobDataMap();
        // The whole plan entity travels with the job under the key "plan".
        dataMap.put("plan", updatePlanEntity);

        // The job name depends only on the service id, so a new deferred update for the same
        // service replaces the job already scheduled for it.
        String jobName = TbUpdatePlanEntity.PREFIX_DEFERRED + id;
        if (QuartzManager.isJobExists(jobName)) {
            QuartzManager.removeJob(jobName);
            logger.warn("存在任务名称相同的延迟更新计划");
        }
        QuartzManager.addJob(
                jobName,
                ServiceDeferredUpdateQuartzJob.class,
                cron, dataMap);

        updatePlanDao.save(updatePlanEntity);
    }

    @Override
    public void startUpdateRollbackTask(String dataId,
                                        LayerUpdateRoot updateRoot,
                                        Long timeStamp,
                                        Long nextTime) {
        // Unlike delete(), this only queues the rollback; no timeline row, last time or hasUpdate
        // flag is changed.
        List<String> wktList = updateRoot.getWkts().getWkt();
        VTbDataServiceEntity serviceEntity = getServiceInfoInPg(dataId);
        IVectorService vectorService = getServiceInfoInEngine(dataId);
        taskService.addUpdateDataRollBackTask(vectorService, serviceEntity.getName(), wktList, timeStamp, nextTime);

    }

    /**
     * 删除更新
     */
    @Override
    public void  delete(String id, boolean reCheck) throws JAXBException, SAXException {

        // Undoes one update: its areas are rolled back in the engine, the node row is removed and
        // the service's last time is reset to the value stored on the node.
        TbDataTimelineEntity curTimeNode = dataTimeLineDao.findById(id).orElse(null);
        if (curTimeNode == null) {
            throw new BusinessException("节点不存在");
        }

        TbDataServiceEntity serviceEntity = dataServiceDao.findById(curTimeNode.getServiceId()).orElse(null);

        IVectorService vectorService = getServiceInfoInEngine(curTimeNode.getServiceId());

        List<TbDataTimelineEntity> nextTimeNodes = dataTimeLineDao.findNextTimeNode(serviceEntity.getId(), curTimeNode.getTime());
        // The first node the DAO returns supplies the next time; when there is none, nextTime is
        // null.
        Long nextTime = nextTimeNodes.size() > 0 ? nextTimeNodes.get(0).getTime().getTime() : null;

        List<String> wktList = null;
        // Push nodes have no XML, so their WKTs come from the JSON column; manual nodes parse
        // their stored XML again.
        if (StringUtils.isEmpty(curTimeNode.getXml())) {
            wktList = JSONObject.parseObject(curTimeNode.getWkt(), new TypeReference<List<String>>() {
            });

        } else {
            LayerUpdateRoot xmlRoot = XmlUtil.check(curTimeNode.getXml(), LayerUpdateRoot.class);
            wktList = xmlRoot.getWkts().getWkt();
        }

        // Restores the service's last time to the value recorded when this node was created, which
        // may be null.
        serviceEntity.setLastTime(curTimeNode.getLastTime());

        taskService.addUpdateDataRollBackTask(vectorService, serviceEntity.getName(), wktList, curTimeNode.getTime().getTime(), nextTime);
        dataTimeLineDao.deleteById(id);

        // With reCheck, hasUpdate is computed again from the auto-update records newer than the
        // restored time; when that time is null, every record counts.
        if (reCheck) {
            List<TbAutoUpdateEntity> updateEntityList = updateDao.findUpdateByDataId(serviceEntity.getId());
            if (curTimeNode.getLastTime() != null) {
                updateEntityList = updateEntityList.stream().filter(item -> item.getTime().after(curTimeNode.getLastTime())).collect(Collectors.toList());
            }
            if (updateEntityList.size() > 0) {
                serviceEntity.setHasUpdate(true);
            } else {
                serviceEntity.setHasUpdate(false);
            }
        }
        // Saved on both paths, so the restored last time persists even when reCheck is false.
        dataServiceDao.save(serviceEntity);

    }


    @Override
    public String checkXml(MultipartFile multipartFile) throws IOException, JAXBException, SAXException {
        LayerUpdateRoot layerUpdateRoot = XmlUtil.check(multipartFile, LayerUpdateRoot.class);
        List<String> wktList = layerUpdateRoot.getWkts().getWkt();
        // Each WKT must parse with JTS and be accepted by ScanLine.create; the first failure stops
        // the check and reports its 1-based position, so a bad third WKT gives "第 3个".
        for (int i = 0; i < wktList.size(); i++) {
            String wkt = wktList.get(i);
            try {
                Geometry geom = new WKTReader().read(wkt);
                ScanLine.create(geom);
            } catch (Exception e) {
                throw new BusinessException("第 " + (i + 1) + "个 WKT 不是标准的WKT");
            }
        }

        // The response carries the parsed WKT list and the uploaded file decoded as UTF-8 text.
        JSONObject object = new JSONObject();
        object.put("wktList", JSONObject.toJSON(layerUpdateRoot.getWkts().getWkt()));
        object.put("xml", new String(multipartFile.getBytes(), "UTF-8"));
        return object.toJSONString();
    }

    @Override
    public String getDemoXml() {

        // Reads update_data.xml from the classpath as UTF-8.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                this.getClass().getClassLoader().getResourceAsStream("update_data.xml"), "utf-8"))) {
            StringBuffer buffer = new StringBuffer();
            String line = null;
            while ((line = in.readLine()) != null) {
                // Every line, the last included, ends with \r\n, whatever line endings the file
                // itself uses.
                buffer.append(line + "\r\n");
            }
            return buffer.toString();
        } catch (IOException e) {
            logger.error("读取文件失败：", e);
            throw new BusinessException("读取文件失败：" + e.getMessage());
        }
    }

    /**
     * Looks the service up in the database view, which supplies its id, name, cut config, table
     * name and last time.
     */
    private VTbDataServiceEntity getServiceInfoInPg(String dataId) {
        VTbDataServiceEntity service = vTbDataServiceDao.findById(dataId).orElse(null);
        if (service == null) {
            throw new BusinessException("数据服务不存在");
        }
        return service;
    }

    /**
     * Looks the service up in the map server's vector service manager; update and rollback tasks
     * run against this engine object.
     */
    private IVectorService getServiceInfoInEngine(String dataId) {
        IVectorServiceManager vectorServiceManager = msClient.getClient().getVectorServiceManager();
        IVectorService vectorService = vectorServiceManager.get(dataId);
        if (vectorService == null) {
            throw new BusinessException("数据服务不存在");
        }
        return vectorService;
    }

    /**
     * Tile times must rise strictly per service: with the newest node at 1000 ms, a time of 1000
     * is rejected and 1001 is accepted. A service with no nodes accepts any time.
     */
    private void checkTileTime(String serviceId, Long time) {
        Timestamp lastTime = dataTimeLineDao.findLastTimeStamp(serviceId);

        if (lastTime == null) {
            return;
        }
        Timestamp newTime = new Timestamp(time);
        if (newTime.before(lastTime) || newTime.equals(lastTime)) {
            throw new BusinessException("更新瓦片时相要大于上次更新的瓦片时相,上次的瓦片时相为: " + lastTime.toLocalDateTime());
        }
    }

}
