/*
 * Runs the application's start-up sequence once Spring has injected every field below. It
 * validates the configuration and optionally checks a license, then applies the diagnostic-log and
 * tile pre-warm thread settings. Next it confirms the MongoDB cache store is reachable and
 * registers it with the map-server client's data-source manager. Only after that does it start the
 * task, update and data-source-check jobs and save the style templates. A failure in the three
 * guarded blocks ends the process with System.exit(0), so later steps never run against a
 * half-prepared setup.
 */
package org.lanvitia.manager;

import com.geoway.atlas.license.authorize.LicenseCheck;
import com.northpool.diagnose.Log4jUtil;
import com.northpool.resources.datasource.IDataSource;
import com.northpool.service.client.Client;
import com.northpool.service.config.data_source.IDataSourceInService;
import com.northpool.service.manager.data_sources.IDataSourcesManager;
import com.northpool.tiledispatch.task.TileDispatchTaskManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.stereotype.Component;
import org.lanvitia.manager.config.CacheMongoDBConfig;
import org.lanvitia.manager.config.MapServerClient;
import org.lanvitia.manager.config.ProjectConfig;
import org.lanvitia.manager.datasource.datasource.mvc.service.IDataSourceService;
import org.lanvitia.manager.datasource.datasource.mvc.utils.MongoUtils;
import org.lanvitia.manager.devtool.abnormalcheck.IAbnormalCheck;
import org.lanvitia.manager.service.task.mvc.service.ITaskService;
import org.lanvitia.manager.service.update.mvc.service.IUpdateCheckService;
import org.lanvitia.manager.service.update.mvc.service.IUpdatePlanService;
import org.lanvitia.manager.style.mvc.service.IStyleTemplateService;

/**
 * 此处执行初始化逻辑
 */
@Component
public class AppInitializingBean implements InitializingBean {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private ITaskService taskService;
    @Autowired
    private CacheMongoDBConfig cacheMongoDBConfig;
    @Autowired
    private MapServerClient msClient;
    @Autowired
    private IUpdatePlanService updatePlanService;
    @Autowired
    private IUpdateCheckService updateCheckService;
    @Autowired
    private IDataSourceService dataSourceService;
    @Autowired
    private ProjectConfig projectConfig;
    @Autowired
    private IStyleTemplateService styleTemplateService;
    /**
     * Several IAbnormalCheck beans may exist, so the qualifier selects the one registered under
     * the name configCheck.
     */
    @Autowired
    @Qualifier("configCheck")
    private IAbnormalCheck configCheck;
    @Autowired
    private SimpMessagingTemplate messagingTemplate;
    @Override
    public void afterPropertiesSet() {
        try{
            // The configuration check runs first, so a bad configuration aborts before the license
            // check or any other setting is applied.
            configCheck.check();
            //配置文件控制开关
            boolean isCheckLic = projectConfig.getCheckLicense();
            if(isCheckLic) {
                logger.info("检查网络锁。。。");
                // The license is checked against a fixed numeric argument, and a false result
                // stops the process at once.
                boolean checkResult = LicenseCheck.isValid(64809);
                if (!checkResult){
                    logger.error("许可证不可用, 程序已关闭。。。");
                    // The process exits with status 0 here and in the other failure branches
                    // below.
                    System.exit(0);
                }else{
                    logger.info("许可证可用");
                }
            }else{
                logger.info("未检查网络授权");
            }
            boolean bOpenDiagnoseLog = projectConfig.getDiagnoseLog();
            Log4jUtil.enableDiagnose(bOpenDiagnoseLog);
            int cutThreads = projectConfig.getCutThreadCount();
            // Only a positive count overrides the default: 8 sets eight pre-warm threads, while 0
            // or a negative value leaves CUSTOM_THREAD_COUNT unchanged.
            if (cutThreads > 0) {
                logger.info("指定预热线程数："+cutThreads);
                // This is a static field shared across the process, and it is set before the task
                // jobs are started further down.
                TileDispatchTaskManager.CUSTOM_THREAD_COUNT = cutThreads;
            }
        }catch (Exception ex){
            ex.printStackTrace();
            logger.error("程序已关闭。。。", ex);
            System.exit(0);
        }
        Client client = msClient.getClient();
        try {
            // Failure is signalled by an exception, and any exception raised here stops start-up
            // before the cache is registered.
            MongoUtils.isValid(cacheMongoDBConfig.getUri());
        } catch (Exception e) {
            logger.error("缓存库配置不可用："  , e);
            logger.error("程序已关闭。。。");
            System.exit(0);
        }
        IDataSourcesManager manager = client.getDataSourcesManager();
        // 注册mongodb为缓存数据源
        IDataSource dbDs = cacheMongoDBConfig.getMongodbDataSource();
        // The data source's own id is the unique key, so the lookup below finds the entry under
        // the same id on every start.
        IDataSourceInService service = IDataSourceInService.create(client, /*唯一键*/dbDs.getId(), "cache_datasource", dbDs);
        try {
            // Looking the id up first decides between register and update, so a restart refreshes
            // the existing cache entry instead of registering it a second time.
            if (manager.get(dbDs.getId()) == null) {
                logger.info("注册缓存库...");
                manager.register(service);
            } else {
                logger.info("更新缓存库...");
                manager.update(service);
            }
        } catch (Exception e) {
            logger.error("向引擎注册缓存库失败：" , e);
            logger.error("程序已关闭。。。");
            System.exit(0);
        }
        logger.info("缓存库注册成功！");
        // These jobs start only after the cache store is registered, and an exception from them is
        // not caught here.
        taskService.initTask();
        updatePlanService.initAutoUpdateQuartzJobs();
        updatePlanService.initDeferredUpdateQuartzJobs();
        updateCheckService.initUpdateCheckJob();
        // The data-source check job is scheduled only when the configuration flag is true.
        if (projectConfig.getDataSourceCheck()){
            dataSourceService.initDataSourceCheckJob();
        }

        //保存样式模板
        styleTemplateService.saveStyleTemplate();
    }
    /**
     * Asks the thread's context class loader to load the named class, returning true if it loads
     * and false on ClassNotFoundException; any other loading error propagates to the caller.
     */
    public static boolean isPresent(String name) {
        try {
            Thread.currentThread().getContextClassLoader().loadClass(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
