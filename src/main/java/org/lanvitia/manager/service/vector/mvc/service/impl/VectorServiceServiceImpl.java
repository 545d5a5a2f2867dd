/*
 * Manages vector map services kept in two places: rows in the local database reached through the
 * DAOs, and live services in the map engine reached through msClient. Services are registered from
 * data service ids, from a temporary service, or from an XML scheme. Each path builds or loads an
 * engine service, derives the label flag, srid, grid and data-service ids from its bean, and saves
 * a matching TbVectorServiceEntity whose name equals the engine service id. Removal, renaming,
 * cache configuration, cutting and cache refresh act on both sides, always finding the engine
 * service by the row's name. Listing methods turn filter beans into semicolon-joined
 * QuerySpecification strings and page from zero.
 */
package org.lanvitia.manager.service.vector.mvc.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.northpool.resources.command.QueryFilter;
import com.northpool.resources.datasource.IDataSource;
import com.northpool.service.config.data_service.DataServiceInvalidException;
import com.northpool.service.config.data_service.IDataService;
import com.northpool.service.config.data_source.IDataSourceInService;
import com.northpool.service.config.vector_service.CacheInfoShell;
import com.northpool.service.config.vector_service.ICacheable;
import com.northpool.service.config.vector_service.IVectorService;
import com.northpool.service.config.vector_service.VectorServiceBean;
import com.northpool.service.config.vector_service.VectorServiceBuilder;
import com.northpool.service.config.vector_service.dataset.DataSetBean;
import com.northpool.service.config.vector_service.layer.LayerBean;
import com.northpool.service.exception.LoadXmlException;
import com.northpool.service.manager.abstractclass.NotFoundException;
import com.northpool.service.manager.data_service.IDataServiceManager;
import com.northpool.service.manager.data_sources.IDataSourcesManager;
import com.northpool.service.manager.style.IStyleManager;
import com.northpool.service.manager.vector_service.IVectorServiceManager;
import com.northpool.spatial.grid.Constants;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.lanvitia.manager.auth.mvc.bean.UserInfo;
import org.lanvitia.manager.auth.mvc.utils.LoginUtils;
import org.lanvitia.manager.base.aop.MapserverTransactional;
import org.lanvitia.manager.base.constants.GeometryType;
import org.lanvitia.manager.base.exception.BusinessException;
import org.lanvitia.manager.base.orm.query.QuerySpecification;
import org.lanvitia.manager.base.task.MapserverTaskChain;
import org.lanvitia.manager.base.task.MapserverTransactionManager;
import org.lanvitia.manager.config.MapServerClient;
import org.lanvitia.manager.service.data.mvc.bean.grid.MsGridBean;
import org.lanvitia.manager.service.data.mvc.bean.query.ServiceAbilityQueryBean;
import org.lanvitia.manager.service.data.mvc.dao.TbDataServiceDao;
import org.lanvitia.manager.service.data.mvc.dao.VTbDataServiceDao;
import org.lanvitia.manager.service.data.mvc.dao.VTbServiceAbilityDao;
import org.lanvitia.manager.service.data.mvc.dto.TbDataServiceEntity;
import org.lanvitia.manager.service.data.mvc.dto.VTbDataServiceEntity;
import org.lanvitia.manager.service.data.mvc.dto.VTbServiceAbilityEntity;
import org.lanvitia.manager.service.data.mvc.service.IServiceGridService;
import org.lanvitia.manager.service.data.mvc.utils.DataServiceBeanUtils;
import org.lanvitia.manager.service.task.mvc.dto.TbCutTaskGroupEntity;
import org.lanvitia.manager.service.task.mvc.service.ITaskService;
import org.lanvitia.manager.service.update.mvc.dao.TbAutoUpdateDao;
import org.lanvitia.manager.service.update.mvc.dao.TbVectorTimelineDao;
import org.lanvitia.manager.service.update.mvc.dto.TbAutoUpdateEntity;
import org.lanvitia.manager.service.update.mvc.service.IUpdateCheckService;
import org.lanvitia.manager.service.vector.mvc.bean.CacheConfig;
import org.lanvitia.manager.service.vector.mvc.bean.CutConfig;
import org.lanvitia.manager.service.vector.mvc.bean.VectorServiceQueryBean;
import org.lanvitia.manager.service.vector.mvc.bean.VectorServiceUpdateBean;
import org.lanvitia.manager.service.vector.mvc.dao.SimpleVectorServiceDao;
import org.lanvitia.manager.service.vector.mvc.dao.TbVectorServiceDao;
import org.lanvitia.manager.service.vector.mvc.dao.VTbVectorServiceDao;
import org.lanvitia.manager.service.vector.mvc.dto.SimpleVectorServiceEntity;
import org.lanvitia.manager.service.vector.mvc.dto.TbVectorServiceEntity;
import org.lanvitia.manager.service.vector.mvc.dto.VTbVectorServiceEntity;
import org.lanvitia.manager.service.vector.mvc.service.IVectorServiceService;
import org.lanvitia.manager.style.mvc.dao.TbStyleDao;
import org.lanvitia.manager.style.mvc.dto.TbStyleEntity;

/**
 * Every public method runs in a Spring transaction and under the MapserverTransactional aspect;
 * registerByTemp takes its task chain from MapserverTransactionManager.
 */
@Service
@Transactional
@MapserverTransactional
public class VectorServiceServiceImpl implements IVectorServiceService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Gateway to the map engine; each method calls getClient() afresh and takes the vector
     * service, data service, data source or style manager it needs from it.
     */
    @Autowired
    private MapServerClient msClient;

    @Autowired
    private TbVectorServiceDao vectorDao;

    @Autowired
    private TbDataServiceDao dataServiceDao;

    @Autowired
    private VTbDataServiceDao vTbDataServiceDao;

    /**
     * Read side for the paged list and for getDetail via QuerySpecification; vectorDao handles id
     * and name lookups, saves and column updates.
     */
    @Autowired
    private VTbVectorServiceDao vVectorDao;
    @Autowired
    private TbStyleDao styleDao;

    @Autowired
    private SimpleVectorServiceDao simpleVectorServiceDao;

    @Autowired
    private ITaskService taskService;

    @Autowired
    private IServiceGridService gridService;

    @Autowired
    TbVectorTimelineDao vectorTimelineDao;

    @Autowired
    TbAutoUpdateDao updateDao;

    @Autowired
    IUpdateCheckService updateCheckService;

    @Autowired
    private VTbServiceAbilityDao vServiceAbilityDao;

    @Override
    public Page<VTbVectorServiceEntity> list(VectorServiceQueryBean filter) {
        // pageIndex goes straight into PageRequest.of, which counts pages from zero, so the first
        // page is 0.
        Integer page = filter.getPageIndex();
        Integer rows = filter.getRows();
        String keyword = filter.getKeyWord();
        List<String> params = new ArrayList<>();
        // 只查询无来源应用的服务
        params.add("Q_sourceApp_NULL=NULL");

        // A keyword adds two LIKE clauses wrapped in %, one on name and one on alias with the QOR_
        // prefix; with keyword "road" the spec becomes
        // Q_sourceApp_NULL=NULL;Q_name_S_LK=%road%;QOR_alias_S_LK=%road%.
        if (StringUtils.isNotEmpty(keyword)) {
            params.add("Q_name_S_LK=%" + keyword + "%");
            params.add("QOR_alias_S_LK=%" + keyword + "%");
        }
        // The sourceApp clause is always added, so params is never empty here and a specification
        // is always built.
        QuerySpecification qs = params.size() > 0 ? new QuerySpecification(StringUtils.join(params, ";")) : null;
        return vVectorDao.findAll(qs, PageRequest.of(page, rows, Sort.by(Sort.Direction.DESC, "createtime")));
    }

    @Override
    public Page<SimpleVectorServiceEntity> getSimpleList(VectorServiceQueryBean filter) {
        // Same keyword clauses and createtime ordering as list but without the sourceApp
        // restriction; with no keyword the specification passed to the DAO is null.
        Integer page = filter.getPageIndex();
        Integer rows = filter.getRows();
        String keyword = filter.getKeyWord();
        List<String> params = new ArrayList<>();
        if (StringUtils.isNotEmpty(keyword)) {
            params.add("Q_name_S_LK=%" + keyword + "%");
            params.add("QOR_alias_S_LK=%" + keyword + "%");
        }
        QuerySpecification qs = params.size() > 0 ? new QuerySpecification(StringUtils.join(params, ";")) : null;
        return simpleVectorServiceDao.findAll(qs, PageRequest.of(page, rows, Sort.by(Sort.Direction.DESC, "createtime")));
    }

    @Override
    public List<SimpleVectorServiceEntity> getSimpleListByDataServiceId(String id) {
        // Loads every simple service row and filters in memory, so cost grows with the total
        // number of services; a row matches when its data-service id array contains the given id
        // exactly.
        Iterable<SimpleVectorServiceEntity> itVectorServices = simpleVectorServiceDao.findAll();
        Iterable<SimpleVectorServiceEntity> it = FluentIterable.from(itVectorServices).filter(new Predicate<SimpleVectorServiceEntity>() {
            @Override
            public boolean apply(@Nullable SimpleVectorServiceEntity input) {
                if (Arrays.asList(input.getDataServiceIds()).contains(id)) {
                    return true;
                }
                return false;
            }
        });
        return Lists.newArrayList(it);
    }

    @Override
    public void unregister(String ids) {
        // ids is a comma-separated list; empty input is rejected before anything is read or
        // deleted.
        if (StringUtils.isEmpty(ids)) {
            throw new BusinessException("参数不能为空");
        }
        // The split array drives the database lookups and deletion, while the raw comma string is
        // later passed unchanged to deleteTaskByServiceIds.
        String[] idArr = ids.split(",");

        // Names and engine style ids are read before deleteByIds because both lookups go through
        // the rows being removed; the names then drive all engine-side cleanup and the style
        // deletion.
        List<String> names = vectorDao.findNamesByIds(idArr);
        List<String> styleIds = styleDao.findZkStyleIdByServiceNames(names);
        // 取消注册
        vectorDao.deleteByIds(idArr);

        IVectorServiceManager manager = msClient.getClient().getVectorServiceManager();
        for (String name : names) {
            IVectorService vectorService = manager.get(name);
            // A name the engine no longer knows is skipped, so its database row is still removed.
            if (vectorService == null) continue;
            // 删除存储数据
            if (vectorService.getStorageInfo() != null) {
                vectorService.getStorageInfo().drop();
            }
            // Tile storage and UTFGrid storage are dropped separately, and either may be absent.
            if (vectorService.getUtfgridInfo() != null && vectorService.getUtfgridInfo().getStorageInfo() != null) {
                vectorService.getUtfgridInfo().getStorageInfo().drop();
            }

            // A cache drop failure is only logged so unregistering proceeds; from unRegister a
            // NotFoundException is ignored, while any other exception stops the loop with a
            // BusinessException and later names are not processed.
            try {
                vectorService.getCacheInfo().drop(name, null);
            } catch (Exception e) {
                logger.warn("删除缓存失败", e);
            }

            try {
                manager.unRegister(name);
            } catch (NotFoundException e) {

            } catch (Exception e) {
                logger.error("删除服务\"" + name + "\"失败", e);
                throw new BusinessException("删除服务\"" + name + "\"失败，" + e.getMessage());
            }

        }
        // 清除未完成的预热任务
        taskService.deleteTaskByServiceIds(ids);
        // 清除关联的样式
        styleDao.deleteByServiceNames(names);
        // All collected engine style ids are removed in one call; a NotFoundException is ignored
        // and any other failure becomes a BusinessException.
        if (styleIds != null && styleIds.size() > 0) {
            IStyleManager styleManager = msClient.getClient().getStyleManager();
            try {
                styleManager.remove(styleIds.toArray(new String[styleIds.size()]));
            } catch (NotFoundException e) {

            } catch (Exception e) {
                logger.error("删除样式失败：", e);
                throw new BusinessException("引擎删除样式失败," + e.getMessage());
            }
        }
    }

    @Override
    public void config(String id, String config) {
        // Requires both the database row and the engine service; the engine lookup uses the row's
        // name.
        Optional<TbVectorServiceEntity> optional = vectorDao.findById(id);
        if (!optional.isPresent()) {
            throw new BusinessException("未找到id为" + id + "的服务");
        }
        IVectorServiceManager manager = msClient.getClient().getVectorServiceManager();

        IVectorService vectorService = manager.get(optional.get().getName());
        if (vectorService == null) {
            throw new BusinessException("引擎无法找到该服务");
        }
        // config is CacheConfig JSON; its cache info bean is wrapped in a CacheInfoShell bound to
        // the current client and attached to the engine service, which manager.update then stores
        // in the engine.
        CacheConfig info = JSON.parseObject(config, CacheConfig.class);

        ICacheable cacheable = new CacheInfoShell(msClient.getClient(), info.getCacheInfoBean());
        vectorService.addCacheInfo(cacheable);

        try {
            manager.update(vectorService);
        } catch (Exception e) {
            logger.error("更新服务配置失败：", e);
            throw new BusinessException("更新服务配置失败," + e.getMessage());
        }

        // The JSON is written to the database only after the engine update succeeded, so a failed
        // engine update leaves the stored config as it was; existing cache data for the service
        // name is then dropped, with failures only logged.
        vectorDao.updateCacheConfig(id, JSON.toJSONString(info));
        try {
            vectorService.getCacheInfo().drop(optional.get().getName(), null);
        } catch (Exception e) {
            logger.warn("清除缓存数据出错", e);
        }
    }

    @Override
    public String cut(String id, String config) throws Exception {
        // 检查是否存在未完成的预热任务
        if (taskService.isTaskExist(id)) {
            throw new BusinessException("该服务存在未完成的预热服务，请稍候再试");
        }
        // config is parsed as CutConfig before the row lookup, so malformed JSON fails even for an
        // unknown id.
        CutConfig cutConfig = JSON.parseObject(config, CutConfig.class);
        Optional<TbVectorServiceEntity> optional = vectorDao.findById(id);
        if (!optional.isPresent()) {
            throw new BusinessException("服务不存在");
        }

        TbVectorServiceEntity service = optional.get();

        IVectorServiceManager vectorServiceManager = msClient.getClient().getVectorServiceManager();
        // The engine service found by name is passed to addCutTask with the row's id and alias;
        // the returned task id is written to the row by updateTask and also returned.
        IVectorService vectorService = vectorServiceManager.get(service.getName());
        String taskId = taskService.addCutTask(vectorService, service.getId(), service.getAlias(), cutConfig, TbCutTaskGroupEntity.SERVICE_VECTOR);

        // 清除历史记录
        vectorTimelineDao.deleteByServiceId(id);

        // 查询图层附带的更新信息中的最新时间
        String[] dataIds = service.getDataServiceIds();
        // Builds a JSON object keyed by data-service id that holds the newest update time for each
        // id. Example: rows for a at 09:00 and 10:00 and for b at 08:00 give a mapped to 10:00 and
        // b to 08:00, whatever order the rows arrive in.
        List<TbAutoUpdateEntity> updateEntityList = updateDao.findUpdateByDataIds(dataIds);
        JSONObject timeObj = new JSONObject();

        for (TbAutoUpdateEntity update : updateEntityList) {
            String dataServiceId = update.getDataServiceId();
            Timestamp updateTime = update.getTime();

            // getTimestamp yields null for an id not yet seen, which takes the else branch and
            // records the first time; a later time replaces it only when strictly newer, so equal
            // times keep the earlier entry.
            Timestamp curTime = timeObj.getTimestamp(dataServiceId);

            if (curTime != null) {
                if (curTime.before(updateTime)) {
                    timeObj.put(dataServiceId, updateTime);
                }
            } else {
                timeObj.put(dataServiceId, updateTime);
            }
        }

        // hasUpdate is cleared on the loaded entity and lastTime receives the JSON text of the
        // per-data-service times computed above.
        service.setHasUpdate(false);
        service.setLastTime(timeObj.toJSONString());

        vectorDao.updateTask(id, taskId);
        return taskId;
    }

    @Override
    public Map<String, Integer> status(String ids) {
        return null;
    }

    @Override
    public String addTempService(String dataIds) {
        // Temporary ids are "temp_" plus the current epoch milliseconds, the prefix clear later
        // matches on; two calls in the same millisecond yield the same id, and the manager.get
        // check below then returns that id without registering again.
        String serviceId = "temp_" + System.currentTimeMillis();
        VectorServiceBuilder builder = new VectorServiceBuilder(msClient.getClient());
        // dataIds is comma-separated; more than one entry from findGridIds is rejected, and the
        // first entry is read next, so at least one is expected.
        List<String> idArr = Arrays.asList(dataIds.split(","));

        List<String> gridIds = vTbDataServiceDao.findGridIds(idArr);

        if (gridIds != null && gridIds.size() > 1) {
            throw new BusinessException("所选图层不得包含不同的金字塔");
        }

        int[] origin = null;
        double[] resolutions = null;
        // The grid id "-1" skips the grid lookup and leaves origin and resolutions null for the
        // builder; any other id takes them from the matching MsGridBean.
        if (!gridIds.get(0).equals("-1")) {
            MsGridBean grid = gridService.getMsGridById(gridIds.get(0));
            origin = grid.getOrigin();
            resolutions = grid.getResolutions();
        }

        IVectorService vectorService = builder.fromDataService(serviceId, idArr, origin, resolutions);
        IVectorServiceManager manager = msClient.getClient().getVectorServiceManager();
        if (manager.get(serviceId) != null) {
            return serviceId;
        }
        try {
            // Registration failures are logged and rethrown as BusinessException carrying the
            // engine message.
            manager.register(vectorService);
        } catch (Exception e) {
            logger.error("引擎创建临时服务错误: ", e);
            throw new BusinessException("引擎错误：" + e.getMessage());
        }
        return serviceId;
    }

    @Override
    public void registerByTemp(String tempServiceId, final String serviceName, String serviceAlias, String defaultStyle) {
        // Checks run in order: temp id present, name and alias present, temp service found in the
        // engine, name unused in the database.
        if (StringUtils.isEmpty(tempServiceId)) {
            throw new BusinessException("临时服务id不能为空");
        }
        if (StringUtils.isEmpty(serviceName) || StringUtils.isEmpty(serviceAlias)) {
            throw new BusinessException("服务名和别名不能为空");
        }

        IVectorServiceManager manager = msClient.getClient().getVectorServiceManager();
        IVectorService tempService = manager.get(tempServiceId);
        if (tempService == null) {
            throw new BusinessException("临时服务不存在");
        }

        List<String> names = vectorDao.findName(serviceName);
        if (names != null && names.size() > 0) {
            throw new BusinessException("服务名 " + serviceName + " 已存在");
        }

        // The label flag turns true at the first layer with a label, and the loop stops there.
        VectorServiceBean vector = tempService.getBean();
        boolean isHaveLabel = false;
        for (LayerBean layer : vector.getLayerMap().values()) {
            if (layer.isHaveLabel()) {
                isHaveLabel = true;
                break;
            }
        }
        // Data-service ids come from the temp service's dataset map, not from the caller; the
        // first in map iteration order supplies srid, grid unit and grid id, and
        // findById(...).get() throws NoSuchElementException if that row is absent.
        List<String> dataServiceIds = new ArrayList<>();
        for (DataSetBean bean : vector.getDataSetMap().values()) {
            dataServiceIds.add(bean.getDataServiceId());
        }
        VTbDataServiceEntity dataService = vTbDataServiceDao.findById(dataServiceIds.get(0)).get();

        TbVectorServiceEntity entity = new TbVectorServiceEntity();
        // Row ids are random UUIDs with hyphens removed, leaving 32 hex characters.
        String id = UUID.randomUUID().toString().replace("-", "");
        entity.setId(id);
        entity.setName(serviceName);
        entity.setAlias(serviceAlias);
        entity.setDefaultstyle(defaultStyle);
        entity.setCreatetime(new Date());
        entity.setUserid(LoginUtils.UNKNOWN_USER_ID);
        entity.setHaslabel(isHaveLabel);
        entity.setInfo(null);
        entity.setSrid(dataService.getSrid());
        // A grid unit of 0 is stored as "meter" and any other value as "degrees"; for example 1
        // gives "degrees".
        entity.setGridunit(dataService.getGridUnit().intValue() == 0 ? "meter" : "degrees");
        entity.setGridId(dataService.getGridId());
        entity.setDataServiceIds(dataServiceIds.toArray(new String[dataServiceIds.size()]));
        // renderInfo starts as the default CacheConfig serialized to JSON.
        entity.setRenderInfo(JSON.toJSONString(CacheConfig.getDefaultConfig()));
        vectorDao.save(entity);

        // 切图、关闭临时服务开启异步任务
        SaveVectorByTempTask task = new SaveVectorByTempTask(msClient, tempService, serviceName);
        // The SaveVectorByTempTask, built with the client, the temp service and the new name, is
        // added to the chain from MapserverTransactionManager and the chain is started; the temp
        // service is unregistered afterwards, and failure there is only logged at info level.
        MapserverTaskChain taskChain = MapserverTransactionManager.getTaskChain();
        taskChain.addTask(task);
        taskChain.start();
        try {
            manager.unRegister(tempServiceId);
        } catch (Exception e) {
            logger.info("临时服务删除失败，", e);
        }
    }

    @Override
    public String registerByDataIds(String serviceName, String serviceAlias, String dataIds) {
        // Follows the same derivation as registerByTemp, but builds the engine service here, fixes
        // the default style to "_default__", and registers in the engine only after the row is
        // saved; an engine failure then ends the method with a BusinessException.
        if (StringUtils.isEmpty(serviceName) || StringUtils.isEmpty(serviceAlias)) {
            throw new BusinessException("服务名和别名不能为空");
        }
        if (StringUtils.isEmpty(dataIds)) {
            throw new BusinessException("数据服务id不能为空");
        }
        VectorServiceBuilder builder = new VectorServiceBuilder(msClient.getClient());
        List<String> idArr = Arrays.asList(dataIds.split(","));

        List<String> gridIds = vTbDataServiceDao.findGridIds(idArr);

        if (gridIds != null && gridIds.size() > 1) {
            throw new BusinessException("所选图层不得包含不同的金字塔");
        }

        int[] origin = null;
        double[] resolutions = null;
        if (!gridIds.get(0).equals("-1")) {
            MsGridBean grid = gridService.getMsGridById(gridIds.get(0));
            origin = grid.getOrigin();
            resolutions = grid.getResolutions();
        }

        // serviceName becomes the engine service id, which keeps the name-based engine lookups in
        // the other methods working for this row.
        IVectorService vectorService = builder.fromDataService(serviceName, idArr, origin, resolutions);
        IVectorServiceManager manager = msClient.getClient().getVectorServiceManager();
        VectorServiceBean vector = vectorService.getBean();
        boolean isHaveLabel = false;
        for (LayerBean layer : vector.getLayerMap().values()) {
            if (layer.isHaveLabel()) {
                isHaveLabel = true;
                break;
            }
        }
        List<String> dataServiceIds = new ArrayList<>();
        for (DataSetBean bean : vector.getDataSetMap().values()) {
            dataServiceIds.add(bean.getDataServiceId());
        }
        VTbDataServiceEntity dataService = vTbDataServiceDao.findById(dataServiceIds.get(0)).get();

        TbVectorServiceEntity entity = new TbVectorServiceEntity();
        String id = UUID.randomUUID().toString().replace("-", "");
        entity.setId(id);
        entity.setName(serviceName);
        entity.setAlias(serviceAlias);
        entity.setDefaultstyle("_default__");
        entity.setCreatetime(new Date());
        entity.setUserid(LoginUtils.UNKNOWN_USER_ID);
        entity.setHaslabel(isHaveLabel);
        entity.setInfo(null);
        entity.setSrid(dataService.getSrid());
        entity.setGridunit(dataService.getGridUnit().intValue() == 0 ? "meter" : "degrees");
        entity.setGridId(dataService.getGridId());
        entity.setDataServiceIds(dataServiceIds.toArray(new String[dataServiceIds.size()]));
        entity.setRenderInfo(JSON.toJSONString(CacheConfig.getDefaultConfig()));
        vectorDao.save(entity);

        try {
            manager.register(vectorService);
        } catch (Exception e) {
            logger.error("引擎创建临时服务错误: ", e);
            throw new BusinessException("引擎错误：" + e.getMessage());
        }
        return entity.getId();
    }

    @Override
    public VTbVectorServiceEntity getDetail(String id, String serviceName) {
        // id takes precedence over serviceName; with neither given a BusinessException is thrown.
        String param = null;
        if (StringUtils.isNotEmpty(id)) {
            param = "Q_id_S_EQ=" + id;
        } else if (StringUtils.isNotEmpty(serviceName)) {
            param = "Q_name_S_EQ=" + serviceName;
        } else {
            throw new BusinessException("请求参数不能为空");
        }
        Optional<VTbVectorServiceEntity> optional = vVectorDao.findOne(new QuerySpecification(param));
        if (!optional.isPresent()) {
            throw new BusinessException("服务不存在");
        }
        // The view entity is copied into a new object with BeanUtils.copyProperties before info is
        // set, so the engine JSON goes onto the copy rather than the object the DAO returned.
        VTbVectorServiceEntity service = new VTbVectorServiceEntity();
        BeanUtils.copyProperties(optional.get(), service);

        try {
            // An empty engine JSON raises a BusinessException inside the try, which the catch
            // below wraps again, so the caller sees the outer prefix followed by the inner
            // message.
            IVectorServiceManager manager = msClient.getClient().getVectorServiceManager();
            String json = manager.getJSON(service.getName());
            if (StringUtils.isEmpty(json)) {
                throw new BusinessException("引擎未找到该服务");
            }
            service.setInfo(json);
        } catch (Exception e) {
            logger.error("引擎获取服务出错：", e);
            throw new BusinessException("引擎获取服务出错：" + e.getMessage());
        }

        return service;
    }

    @Override
    public void setDefaultStyle(String id, String styleId) {
        vectorDao.updateDefaultStyle(id, styleId);
    }

    @Override
    public Map<String, Object> getCutInfo(String id) {
        // getDetail throws if the row or the engine service is missing, so the rest runs only for
        // services known to both.
        VTbVectorServiceEntity vectorService = getDetail(id, null);
        // 检查地图服务的数据更新
        try {
            // The update scan is started by service name; its failure is logged and the cut info
            // is still built.
            updateCheckService.startCheck(null, vectorService.getName());
        } catch (Exception e) {
            logger.error("扫描地图服务更新失败");
        }
        boolean supportUtfgrid = false;
        boolean hasLayerTile = false;
        boolean hasMultiLayer = false;
        String[] dataServiceIds = vectorService.getDataServiceIds();
        List<VTbDataServiceEntity> data = new ArrayList<>();
        List<VTbDataServiceEntity> dataServiceEntities = vTbDataServiceDao.findByIds(dataServiceIds);
        // hasMultiLayer counts the rows actually found, not the requested ids, so ids with no row
        // do not count.
        if (dataServiceEntities.size() > 1) {
            hasMultiLayer = true;
        }
        // Only polygon and multipolygon layers, compared case-insensitively, matter: any of them
        // sets supportUtfgrid, and those with STATUS_SUCCESS also set hasLayerTile and go into
        // data. Example: a successful polygon layer plus a line layer give supportUtfgrid true,
        // hasLayerTile true, hasMultiLayer true and one entry in data.
        for (int i = 0; i < dataServiceEntities.size(); i++) {
            VTbDataServiceEntity dsService = dataServiceEntities.get(i);
            String geometryType = dsService.getGeometryType();
            if (GeometryType.MULTIPOLYGON.name().equalsIgnoreCase(geometryType) || GeometryType.POLYGON.name().equalsIgnoreCase(geometryType)) {
                supportUtfgrid = true;
                if (TbCutTaskGroupEntity.STATUS_SUCCESS.equals(dsService.getTaskStatus())) {
                    hasLayerTile = true;
                    data.add(dsService);
                }
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("service", vectorService);
        result.put("supportUtfgrid", supportUtfgrid);
        result.put("hasLayerTile", hasLayerTile);
        result.put("hasMultiLayer", hasMultiLayer);
        result.put("data", data);
        return result;
    }

    @Override
    public Page<VTbDataServiceEntity> getDatasByVector(String id, Integer page, Integer rows) {
        Optional<TbVectorServiceEntity> optional = vectorDao.findById(id);
        if (!optional.isPresent()) {
            throw new BusinessException("id为\"" + id + "\"的服务不存在");
        }
        // The row's data-service ids are joined into one IN clause, so [a, b] gives Q_id_S_IN=a,b;
        // results page from zero and sort by createTime descending.
        String filter = "Q_id_S_IN=" + StringUtils.join(optional.get().getDataServiceIds(), ",");
        return vTbDataServiceDao.findAll(new QuerySpecification(filter), PageRequest.of(page, rows, Sort.Direction.DESC, "createTime"));
    }

    @Override
    public Page<VTbDataServiceEntity> getDatasByVectorName(String name, Integer page, Integer rows) {
        IVectorService vectorService = msClient.getClient().getVectorServiceManager().get(name);
        // The database row is found by name and the work is delegated to getDatasByVector with its
        // id; an unknown name throws a BusinessException.
        TbVectorServiceEntity vectorServiceEntity = vectorDao.findByName(name);
        if (vectorServiceEntity == null) {
            throw new BusinessException("未找到地图服务: " + name);
        }
        return this.getDatasByVector(vectorServiceEntity.getId(), page, rows);
    }

    @Override
    public String registerByXml(String xml, String grid, String alias) {
        // The grid bean is loaded first; its origin and resolutions are applied only when the XML
        // describes a degree-based grid.
        MsGridBean gridBean = gridService.getMsGridById(grid);
        // 服务注册
        UserInfo loginUser = LoginUtils.getLoginUser();
        IVectorServiceManager manager = msClient.getClient().getVectorServiceManager();

        VectorServiceBuilder builder = new VectorServiceBuilder();
        builder.setClient(msClient.getClient());
        IVectorService vectorService = null;

        try {
            // The XML is read as UTF-8 bytes. A LoadXmlException is reported as a problem with the
            // scheme and any other exception as an engine registration failure, both wrapped with
            // the cause.
            vectorService = builder.fromXmlInputStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

            // 判断是否为经纬度格网
            if (vectorService.getGridTree().getUnit() == Constants.GRID_UNIT.degree) {
                // 经纬度
                vectorService.getBean().setOrigin(gridBean.getOrigin());
                vectorService.getBean().setResolutions(gridBean.getResolutions());
            }
            manager.register(vectorService);
        } catch (LoadXmlException e) {
            logger.error("引擎加载xml出错：", e.getMessage());
            throw new BusinessException("加载服务方案出错，请检查xml文件是否正确," + e.getMessage(), e);
        } catch (Exception e) {
            logger.error("引擎加载xml出错：", e.getMessage());
            throw new BusinessException("引擎注册服务失败," + e.getMessage(), e);
        }
        VectorServiceBean vector = vectorService.getBean();
        boolean isHaveLabel = false;
        for (LayerBean layer : vector.getLayerMap().values()) {
            if (layer.isHaveLabel()) {
                isHaveLabel = true;
                break;
            }
        }

        // srid is set inside forEach for every dataset with a non-blank srid; the return only ends
        // that lambda call, so the value kept is from the last such dataset in map iteration
        // order, and it stays null when all are blank.
        Map<String, DataSetBean> dataSetMap = vectorService.getBean().getDataSetMap();
        AtomicReference<Integer> srid = new AtomicReference<>();
        dataSetMap.forEach((key, value) -> {
            if (StringUtils.isNotBlank(value.getSrid())) {
                srid.set(Integer.valueOf(value.getSrid()));
                return;
            }
        });
        TbVectorServiceEntity service = new TbVectorServiceEntity();
        String id = UUID.randomUUID().toString().replace("-", "");
        service.setId(id);
        // The row name is the id declared in the XML, which is the engine service id;
        // dataServiceIds is left empty and the XML is kept in buildingXml.
        service.setName(vectorService.getId());
        service.setAlias(alias);
        service.setDescription("通过预热方案注册的服务");
        // The owner is the logged-in user here, whereas registerByTemp and registerByDataIds store
        // LoginUtils.UNKNOWN_USER_ID.
        service.setUserid(loginUser.getId());

        service.setDataServiceIds(new String[]{});
        service.setCreatetime(new Date());
        service.setHaslabel(isHaveLabel);
        service.setSrid(srid.get());
        service.setDefaultstyle("_default__");
        service.setGridId(grid);
        service.setBuildingXml(xml);
        return vectorDao.save(service).getId();
    }

    @Override
    public TbVectorServiceEntity update(VectorServiceUpdateBean data) throws Exception {
        //查询服务是否存在
        Optional<TbVectorServiceEntity> optional = vectorDao.findById(data.getId());
        if (!optional.isPresent()) {
            throw new BusinessException("编辑的数据不存在 id:" + data.getId());
        }

        TbVectorServiceEntity vectorServiceEntity = optional.get();
        // Alias is always overwritten. A name change is applied in the engine first via rename;
        // only then are the row and each style linked to the old name moved to the new one, one
        // updateStyleBelongService call per style.
        vectorServiceEntity.setAlias(data.getAlias());
        String oldName = vectorServiceEntity.getName();
        String newName = data.getName();
        if (!oldName.equals(newName)) { // 修改了name
            IVectorServiceManager manager = msClient.getClient().getVectorServiceManager();
            manager.rename(oldName, newName);
            vectorServiceEntity.setName(newName);
            // 修改样式信息
            List<TbStyleEntity> styleEntityList = styleDao.findStylesByServiceName(oldName);
            for (TbStyleEntity styleEntity : styleEntityList) {
                styleDao.updateStyleBelongService(newName, styleEntity.getId());
            }
        }
        return vectorDao.save(vectorServiceEntity);
    }

    @Override
    public void updateEngineCache(String id) throws Exception {
        // Ids without a data service row are skipped; for each found row the engine data source's
        // table is reloaded when that source exists, so the rebuilt service reads the current
        // table structure.
        TbVectorServiceEntity vectorServiceEntity = vectorDao.findById(id).orElse(null);
        if (vectorServiceEntity == null) {
            throw new BusinessException("当前地图服务不存在");
        }

        String[] dataServiceIds = vectorServiceEntity.getDataServiceIds();

        IDataServiceManager manager = msClient.getClient().getDataServiceManager();
        IDataSourcesManager dataSourcesManager = msClient.getClient().getDataSourcesManager();
        // 级联更新底层数据服务的缓存字段
        for (String dataServiceId : dataServiceIds) {
            TbDataServiceEntity serviceEntity = dataServiceDao.findById(dataServiceId).orElse(null);

            if (serviceEntity != null) {
                // 更新引擎数据源及表结构
                IDataSourceInService dataSourceInService = dataSourcesManager.get(serviceEntity.getDataSourceId());
                if (dataSourceInService != null) {
                    // 获取配置数据源
                    IDataSource dataSource = dataSourceInService.getBean();
                    // 获取表
                    dataSource.getTable(serviceEntity.getTableName()).reload();
                }
                // 更新数据服务缓存
                IDataService ds = IDataService.create(msClient.getClient(), DataServiceBeanUtils.convert(serviceEntity));
                IDataService old = manager.get(ds.getId());
                if (old == null) {
                    throw new DataServiceInvalidException("未找到数据服务: " + ds.getId());
                }
                if (old.getStorageInfo() != null) {
                    ds.addStorageInfo(old.getStorageInfo());
                }
                manager.update(ds);
            }
        }

    }

    /**
     * Unregisters every engine service whose id starts with "temp_" (the underscore escaped, so
     * it is no wildcard). The first failure stops the loop and is rethrown unchecked.
     */
    @Override
    public void clear() throws Exception {
        IVectorServiceManager manager = msClient.getClient().getVectorServiceManager();
        QueryFilter filter = new QueryFilter();
        filter.addSQL("id like 'temp\\_%'");
        List<IVectorService> vectorServices = manager.list(filter);
        vectorServices.forEach(vectorService -> {
            try {
                manager.unRegister(vectorService.getId());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Override
    public Page<VTbServiceAbilityEntity> listAbilities(ServiceAbilityQueryBean filter) {
        String id = filter.getId();
        String keyWord = filter.getKeyWord();
        Integer status = filter.getStatus();
        Integer rows = filter.getRows();
        Integer pageIndex = filter.getPageIndex();
        // The filter always excludes deleted abilities and limits serviceId to the vector
        // service's data-service ids; keyword "x" and status 1 for ids a,b give
        // Q_isDelete_B_EQ=false;Q_name_S_LK=x;Q_status_N_EQ=1;Q_serviceId_S_IN=a,b.
        Optional<TbVectorServiceEntity> optional = vectorDao.findById(id);
        TbVectorServiceEntity vectorService = null;
        if (optional.isPresent()) {
            vectorService = optional.get();
            ArrayList<String> filterParams = new ArrayList<>();
            filterParams.add("Q_isDelete_B_EQ=false");
            if (!StringUtils.isEmpty(keyWord)) {
                filterParams.add("Q_name_S_LK="+keyWord);
            }
            if (status != null){
                filterParams.add("Q_status_N_EQ="+status);
            }
            String[] dataServiceIds = vectorService.getDataServiceIds();
            filterParams.add("Q_serviceId_S_IN="+StringUtils.join(dataServiceIds, ","));
            QuerySpecification<VTbServiceAbilityEntity> specification = new QuerySpecification<>(StringUtils.join(filterParams, ";"));
            return vServiceAbilityDao.findAll(specification, PageRequest.of(pageIndex, rows, Sort.by(Sort.Direction.DESC, "createTime")));

        } else {
            // An unknown vector service id ends in a BusinessException rather than an empty page.
            throw new BusinessException("服务" + id + "不存在！");
        }
    }
}
