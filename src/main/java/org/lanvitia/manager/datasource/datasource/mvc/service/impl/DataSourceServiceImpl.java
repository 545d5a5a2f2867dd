/*
 * Manages data source records: paged listing, saving with validation and engine registration,
 * guarded deletion, connectivity probing and a scheduled health inspection. save and delete keep
 * the database table and the engine's data source registry, reached through the Client from
 * msClient, in step, writing the table first and the engine second. validate is the shared probe:
 * save calls it before persisting, and checkup runs it over every source without a sourceApp on a
 * small thread pool, storing each outcome through updateStatus. initDataSourceCheckJob adds
 * DataSourceCheckUpJob under a fixed job name only when QuartzManager reports that name absent.
 */
package org.lanvitia.manager.datasource.datasource.mvc.service.impl;

import com.alibaba.fastjson.JSON;
import com.northpool.resources.datasource.IDataSource;
import com.northpool.service.client.Client;
import com.northpool.service.config.data_source.IDataSourceInService;
import com.northpool.service.manager.abstractclass.ZKException;
import com.northpool.service.manager.data_sources.IDataSourcesManager;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.pumpkin.database.relation.database.dao.RelationSpatialDao;
import org.pumpkin.database.relation.database.datasource.manager.DataSourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.lanvitia.manager.base.bean.OSSConnParam;
import org.lanvitia.manager.base.constants.MigrationType;
import org.lanvitia.manager.base.exception.BusinessException;
import org.lanvitia.manager.base.orm.query.QuerySpecification;
import org.lanvitia.manager.base.utils.OSSUtils;
import org.lanvitia.manager.config.MapServerClient;
import org.lanvitia.manager.datasource.dataset.mvc.service.IDataSetService;
import org.lanvitia.manager.datasource.datasource.mvc.bean.DataSourceType;
import org.lanvitia.manager.datasource.datasource.mvc.bean.query.DataSourceAccessBean;
import org.lanvitia.manager.datasource.datasource.mvc.bean.query.DataSourceQueryBean;
import org.lanvitia.manager.datasource.datasource.mvc.dao.TbDataSourceDao;
import org.lanvitia.manager.datasource.datasource.mvc.dto.TbDatasourceEntity;
import org.lanvitia.manager.datasource.datasource.mvc.job.DataSourceCheckUpJob;
import org.lanvitia.manager.datasource.datasource.mvc.service.IDataSourceService;
import org.lanvitia.manager.datasource.datasource.mvc.utils.DataSourceBeanUtils;
import org.lanvitia.manager.datasource.datasource.mvc.utils.MongoUtils;
import org.lanvitia.manager.service.data.mvc.dao.VTbDataServiceDao;
import org.lanvitia.manager.service.update.mvc.job.QuartzManager;
import org.lanvitia.manager.service.vector.mvc.dao.VTbVectorServiceDao;

@Service
@Transactional
public class DataSourceServiceImpl implements IDataSourceService {
    @Autowired
    private TbDataSourceDao dataSourceDao;
    @Autowired
    private VTbDataServiceDao vDataDao;
    @Autowired
    private VTbVectorServiceDao vVectorDao;
    /**
     * Supplies the engine Client whose data source manager save registers into and delete
     * unregisters from.
     */
    @Autowired
    private MapServerClient msClient;
    @Autowired
    private IDataSetService dataSetService;
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Upper bound on checkup's worker pool; fewer threads are started when fewer sources are
     * queued.
     */
    private static final int maxThreadCount = 10;
    /**
     * Builds a semicolon-joined filter string for QuerySpecification that always carries the
     * sourceApp condition and adds each other condition only when its parameter is non-empty or
     * non-null. PageRequest.of treats pageIndex as zero-based and rejects a negative index or a
     * row count below one; results come newest updateTime first.
     */
    @Override
    public Page<TbDatasourceEntity> list(DataSourceQueryBean filter) {
        String types = filter.getTypes();
        Integer rows = filter.getRows();
        Integer pageIndex = filter.getPageIndex();
        String keyWord = filter.getKeyWord();
        String userid = filter.getUserid();
        Integer source = filter.getSource();

        List<String> filterParams = new ArrayList<String>();
        //只查询 sourceApp 为空的数据源
        filterParams.add("Q_sourceApp_NULL=NULL");
        if(StringUtils.isNotEmpty(types)) {
            filterParams.add("Q_type_N_IN=" + types);
        }
        if(StringUtils.isNotEmpty(keyWord)) {
            filterParams.add("Q_name_S_LK=" + keyWord);
        }
        if(StringUtils.isNotEmpty(userid)) {
            filterParams.add("Q_userid_S_EQ=" + userid);
        }
        if(source != null) {
            filterParams.add("Q_source_N_EQ=" + source);
        }
        return this.dataSourceDao.findAll(
                new QuerySpecification(StringUtils.join(filterParams, ";")), PageRequest.of(
                        pageIndex, rows, Sort.by(Sort.Direction.DESC, "updateTime")));
    }
    @Override
    public TbDatasourceEntity save(TbDatasourceEntity datasource, Boolean changeUserAndPwd) throws Exception {
        // 检测此次数据源得修改类型
        MigrationType migrationType = null;
        // The migration type is computed before anything is saved, because it compares the stored
        // row with the incoming one; a blank id leaves it null, so a new source never triggers a
        // dataset migration.
        if (StringUtils.isNotBlank(datasource.getId())) {
            // 根据传递过来的数据源和数据库中已有的数据源对象，检测迁移用数据类型
            migrationType = MigrationType.getMigrationType(
                    dataSourceDao.findById(datasource.getId())
                    .orElseThrow(() -> new RuntimeException("未找到数据源")),
                    datasource);
        }

        String id = datasource.getId();
        // Example: editing id "abc" named "roads" counts rows matching
        // "Q_name_S_EQ=roads;Q_id_S_NE=abc", so the record being edited never collides with its
        // own name.
        String nameParam = "Q_name_S_EQ=" + datasource.getName();
        if (StringUtils.isNotEmpty(id)) {
            nameParam += (";" + "Q_id_S_NE=" + id);
        }
        long nameCount = this.dataSourceDao.count(new QuerySpecification(nameParam));
        if (nameCount > 0) {
            throw new BusinessException("数据源名称已存在");
        }

        DataSourceAccessBean access = JSON.parseObject(datasource.getConnectionContent(), DataSourceAccessBean.class);
        // When credentials are not being changed, the stored user and password replace whatever
        // the request carried, so the merged access object is what gets validated and persisted.
        if (StringUtils.isNotEmpty(id) && !changeUserAndPwd) {
            Optional<TbDatasourceEntity> existing = this.dataSourceDao.findById(id);
            if (!existing.isPresent()) {
                throw new BusinessException("该数据源不存在");
            }
            DataSourceAccessBean accessBean = JSON.parseObject(existing.get().getConnectionContent(), DataSourceAccessBean.class);
            access.setUser(accessBean.getUser());
            access.setPassword(accessBean.getPassword());
        }
        try {
            this.validate(JSON.toJSONString(access), datasource.getType());
            
        } catch (Exception e) {
            // For an existing source, a failed probe triggers a full inspection so stored statuses
            // are refreshed before the error is raised; a new source has no row to update yet.
            if (StringUtils.isNotEmpty(id)) {
                this.checkup();
            }
            throw new RuntimeException("数据源不可用"+ e.getMessage());
        }
        //巡检相关信息
        datasource.setCreateTime(StringUtils.isEmpty(id) ? new Date() : dataSourceDao.findById(id).get().getCreateTime());
        datasource.setUpdateTime(new Date());
        datasource.setStatus(TbDatasourceEntity.STATUS_OK);

        datasource.setConnectionContent(JSON.toJSONString(access));
        if (StringUtils.isEmpty(id)) {
            // A random UUID with its four hyphens removed yields a 32-character hex id.
            id = UUID.randomUUID().toString().replace("-", "");
            datasource.setId(id);
        }
        // The row is saved before the engine is contacted; an engine failure below raises an
        // exception after this save call.
        TbDatasourceEntity newDatasource = this.dataSourceDao.save(datasource);
        // 在引擎Zookeeper中更新数据源
        Client client = msClient.getClient();
        IDataSourcesManager manager = client.getDataSourcesManager();
        IDataSource dbDs = DataSourceBeanUtils.convert(newDatasource);
        IDataSourceInService service = IDataSourceInService.create(client, dbDs.getId(),
                newDatasource.getName(), dbDs);
        try {
            // Unknown ids are registered and known ones updated, so create and edit share this
            // path.
            if(manager.get(dbDs.getId())==null) {
                manager.register(service);
            }else {
                manager.update(service);
            }
        } catch (ZKException ze) {
            // ZooKeeper failures surface as a fixed message; other failures pass their own message
            // through.
            this.logger.error("新增数据源异常：", ze);
            throw new BusinessException("zookeeper连接异常");
        } catch (Exception e) {
            this.logger.error("新增数据源异常：", e);
            throw new BusinessException(e.getMessage());
        }
        // 根据迁移数据类型进行迁移操作
        if (migrationType != null) {
            // Dataset migration runs last, after both the table and the engine hold the new
            // connection.
            this.dataSetService.update(datasource.getId(), migrationType);
        }
        return newDatasource;
    }

    @Override
    public void delete(String ids) {
        // Example: "a,b" splits into ["a", "b"]; both usage checks cover the whole batch.
        String[] datasourcesIds = StringUtils.split(ids, ",");
        // Both usage checks run before any deletion, so one source still used by a data service or
        // map service blocks the entire batch.
        List<String> dataServiceNames = this.vDataDao.findNameByDatasource(datasourcesIds);
        if (dataServiceNames != null && !dataServiceNames.isEmpty()) {
            throw new BusinessException("该数据源正被数据服务 " + StringUtils.join(dataServiceNames, ",") + " 使用，无法删除");
        }
        List<String> vectorServiceNames = this.vVectorDao.findNameByDatasource(datasourcesIds);
        if (vectorServiceNames != null && !vectorServiceNames.isEmpty()) {
            throw new BusinessException("该数据源正被地图服务 " + StringUtils.join(vectorServiceNames, ",") + " 使用，无法删除");
        }
        this.dataSourceDao.delete(datasourcesIds);
        Client client = this.msClient.getClient();
        IDataSourcesManager manager = client.getDataSourcesManager();
        // Each id is unregistered independently and failures are only logged, so the remaining ids
        // are still attempted after the table delete.
        for (String id : datasourcesIds) {
            try {
                manager.unRegister(id);
            } catch (Exception e) {
                this.logger.warn("引擎删除数据源失败", e);
            }
        }
    }
    /**
     * 校验数据源可用性
     */
    @Override
    public void validate(String json, Integer type) throws Exception {
        // Three probe paths: OSS parses the JSON as OSSConnParam, MongoDB checks only the address,
        // and every other type opens a database connection.
        if (type == DataSourceType.OSS.getCode()) {
            OSSConnParam param = JSON.parseObject(json, OSSConnParam.class);
            OSSUtils.isValidate(param);
        } else if (type == DataSourceType.MONGODB.getCode()) {
        	DataSourceAccessBean access = JSON.parseObject(json, DataSourceAccessBean.class);
            access.setType(type); 
            // User and password in the JSON play no part in the MongoDB check.
            MongoUtils.isValid(access.getAddress());
        } else {
            if(type == DataSourceType.FGDB.getCode()||type == DataSourceType.SHP.getCode()) {
                try {
                    //这里尝试加载类 如果未引入ogr jar 会报错 抛出异常给到后端
                    Class.forName("com.northpool.resources.datasource.ogr.FGDBDataSource");
                } catch (ClassNotFoundException e) {
                    throw new BusinessException("未引入ogr所需jar包");
                }

            }
            DataSourceAccessBean access = JSON.parseObject(json, DataSourceAccessBean.class);
            access.setType(type);
            // The URL is the type's prefix followed by the stored address exactly as given.
            String url = DataSourceType.getPrefix( type) + access.getAddress();
            // try-with-resources closes the probe connection even when isValidate throws.
            try (Connection conn = DataSourceManager.getConnection(url , access.getUser(),access.getPassword())) {
                RelationSpatialDao.getInstance(conn).isValidate();
            }
        }
    }
    /**
     * 初始化数据库巡检任务
     */
    @Override
    public void initDataSourceCheckJob() {
        // A fixed name lets the existence check recognise a job added by an earlier call.
        String dataSourceCheckJob = "JOB_DATASOURCE_CHECK";
        Boolean jobExists = QuartzManager.isJobExists(dataSourceCheckJob);//数据库巡检任务是否已存在
        if (!jobExists) {
            //cron表达式 每15分钟执行一次
            String cron = "0 0/15 * * * ? *";
            QuartzManager.addJob(dataSourceCheckJob, DataSourceCheckUpJob.class, cron);
            this.logger.info("已添加数据库巡检定时任务: "+cron);

        }
    }
	/**
	 * 数据源数据库巡检
	 */
    @Override
    public void checkup() {        
        //1.查询所有数据源。
        //2.下面就是写入队列到线程池中进行处理逐条处理
        //3.修改每一条的状态
        List<TbDatasourceEntity> dataSources = this.dataSourceDao.findAll(null);
        //多个线程中根据队列的状态进行处理 更新数据库状态信息
        ConcurrentLinkedQueue<TbDatasourceEntity> queue = new ConcurrentLinkedQueue<TbDatasourceEntity>();
        
        //写入队列，等待线程池获取
        for(TbDatasourceEntity datasource:dataSources){
            // Same rule as list: sources with a sourceApp are neither shown nor inspected.
            if(StringUtils.isBlank(datasource.getSourceApp())) {
                queue.offer(datasource);
            }
        }
        
        if(queue.isEmpty()) {
            this.logger.info("数据库巡检结束：总共：0，异常：0");            
            return ;
        }
        //线程数取队列数量与最大线程数中的较小值
        int totalCount = queue.size();
        // Example: 25 queued sources start 10 threads; 3 sources start 3.
        int threadCount = totalCount > maxThreadCount ? maxThreadCount : totalCount;
        //使用计数锁等待所有线程结束
        CountDownLatch latch =new CountDownLatch(threadCount);
        
        //创建线程池
        ExecutorService executorService = Executors.newFixedThreadPool(threadCount);
        //异常数据源计数
        AtomicInteger errorCount = new AtomicInteger(0);
        // Each worker drains the shared queue instead of taking one item, so a pool of at most ten
        // handles any number of sources.
        for(int i = 0;i<threadCount;i++) {
            executorService.execute(()->{
                TbDatasourceEntity datasource = null;
                //逐个校验数据源状态并更新
                try {
                    while(!queue.isEmpty()) {
                        // error and status are reset per source so a previous failure does not
                        // carry over to the next one.
                        String error = "";
                        int status = TbDatasourceEntity.STATUS_OK;
                        datasource = queue.poll();
                        //其他线程可能已取走最后一个数据源
                        if (datasource == null) {
                            break;
                        }
                        try{
                            this.validate(datasource.getConnectionContent(), datasource.getType());
                        }catch(Exception e1){
                            error = e1.getMessage();
                            status = TbDatasourceEntity.STATUS_ERROR;
                            // The atomic counter is shared by all workers, giving an exact failure
                            // total.
                            errorCount.incrementAndGet();
                        }
                        this.dataSourceDao.updateStatus(datasource.getId(), status, error);
                    }
                } finally {
                    // Counting down in finally lets await return even when updateStatus throws and
                    // ends a worker early; each worker counts down once, matching the latch's
                    // initial count.
                    latch.countDown();
                }
            });
        }
        
        try {
            // Blocks until every worker has finished; on interrupt the stack trace is printed and
            // the method still shuts the pool down and logs counts that may be incomplete.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
       // Shutdown comes after the latch, when the workers have already left their loops, so the
       // pool's threads are released.
       executorService.shutdown();
       this.logger.info("数据库巡检结束：总共："+totalCount+"，异常："+errorCount.get());
    }
}
