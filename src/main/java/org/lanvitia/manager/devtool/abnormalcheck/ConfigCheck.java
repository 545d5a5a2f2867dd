package org.lanvitia.manager.devtool.abnormalcheck;

import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.SQLException;

import org.pumpkin.database.relation.database.dao.RelationSpatialDao;
import org.pumpkin.database.relation.database.datasource.manager.DataSourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.lanvitia.manager.config.ZookeeperConfig;
import org.lanvitia.manager.datasource.datasource.mvc.utils.MongoUtils;
import org.lanvitia.manager.devtool.abnormalcheck.abstractclass.AbstractCheck;
import org.lanvitia.manager.devtool.model.MongoDbInfo;
import org.lanvitia.manager.devtool.model.ZookeeperInfo;
import org.lanvitia.manager.devtool.utils.NetUtils;

@Component
public class ConfigCheck extends AbstractCheck implements IAbnormalCheck {

    private static Logger logger = LoggerFactory.getLogger(ConfigCheck.class);

    /**
     * Registers this bean in the factory at construction time, before Spring injects the annotated
     * fields; those fields are filled only afterwards.
     */
    public ConfigCheck() {
        AbnormalCheckFactory.configCheck = this;
    }


    @Value("${spring.datasource.url}")
    private String dbUrl;

    @Value("${spring.datasource.username}")
    private String username;

    @Value("${spring.datasource.password}")
    private String password;

    /**
     * Kept as a String and parsed in checkPort. A non-numeric value makes parseInt throw
     * NumberFormatException, which the UnknownHostException catch there does not handle.
     */
    @Value("${server.port}")
    private String port;

    @Value("${mongodb.uri}")
    private String mongoUrl;

    @Value("${cachemongodb.uri}")
    private String cacheMongoUrl;

    @Autowired
    private ZookeeperConfig zookeeperConfig;

    @Override
    public void check() {
        // Checks run in this order, and every one of them calls shutdown on failure; whether a
        // later check still runs depends on what shutdown does.
        checkPort();
        checkZk();
        checkDb();
        checkMongo();
        checkMongoCache();
    }


    private void checkZk(){
        // getConnect reports whether the configured address could be reached with the given root
        // and timeout.
        ZookeeperInfo zkInfo = new ZookeeperInfo(zookeeperConfig.getAddress(),zookeeperConfig.getRoot(),zookeeperConfig.getTimeout());
        if (!zkInfo.getConnect()){
            logger.error("Zookeeper 服务无法连接 {}",zookeeperConfig.getAddress());
            logger.error("1.请排查 Zookeeper 服务是否正常启动");
            logger.error("2.检查网络ip/端口是否开放");
            super.shutdown();
        }
    }

    /**
     * Shared by the business and cache Mongo checks. Only reachability is tested here; the callers
     * then call MongoUtils.isValid on the same uri.
     */
    private void checkMongoNet(String uri){
        MongoDbInfo mongoDbInfo= new MongoDbInfo(uri);
        if (!mongoDbInfo.getConnect()){
            logger.error("Mongo 服务无法连接");
            logger.error("1.请排查Mongo服务是否正常启动");
            logger.error("2.检查网络ip/端口是否开放");
            super.shutdown();
        }
    }



    private void checkMongo(){
        try{
            // Any exception from the reachability test or from isValid lands in the catch below.
            checkMongoNet(mongoUrl);
            MongoUtils.isValid(mongoUrl);
        }catch(Exception e){
            // The label fills the leading placeholder, so the line reads as the label followed by
            // the exception message.
            logger.error("{}"+e.getMessage(),"Mongo 业务库");
            logger.error("2.请检查配置 mongodb.uri: {}",mongoUrl);
            super.shutdown();
        }
    }

    private void checkMongoCache(){
        try{
            // Same sequence as checkMongo, applied to the cache database URI and its config key.
            checkMongoNet(cacheMongoUrl);
            MongoUtils.isValid(cacheMongoUrl);
        }catch(Exception e){
            logger.error("{}"+e.getMessage(),"Mongo 缓存库");
            logger.error("2.请检查配置 cachemongodb.uri: {}",cacheMongoUrl);
            super.shutdown();
        }
    }

    /**
     * 验证对应的端口是否被占用
     */
    void checkPort() {
        try {
            // A true result means something already occupies this port on loopback, so the server
            // could not bind to it.
            final boolean portInUse = NetUtils.isPortUsing("127.0.0.1",Integer.parseInt(port));
            if (portInUse){
                logger.error("端口占用：{}, 请清理占用的端口进程或使用其他的端口启动",port);
                logger.error("配置项为 server.port: {}",port);
                super.shutdown();
            }
        } catch (UnknownHostException e) {
            logger.error(e.getMessage());
        }
    }


    /**
     * 验证业务库
     */
    void checkDb(){
        //此处用 indexOf 判断字符串是否存在空格
        if (dbUrl.indexOf(" ")>=0){
            // Even after shutdown is called here, the connection attempt below still runs in this
            // method.
            logger.error("配置错误: spring.datasource.url 连接参数中存在空格");
            super.shutdown();
        }
        // Try-with-resources closes the connection after isValidate, including when isValidate
        // throws.
        try (Connection conn = DataSourceManager.getConnection(dbUrl, username, password)) {
            RelationSpatialDao.getInstance(conn).isValidate();
        }catch(SQLException e){
            logger.error("{} 业务库无法连接",dbUrl);
            // A message containing this connection-failure text gets network hints; any other
            // SQLException gets hints about credentials and permissions.
            if (e.getMessage().contains("尝试连线已失败")){
                logger.error(e.getMessage());
                logger.error("1.检查连接参数是否正确");
                logger.error("2.检查网络是否畅通");

            }else{
                logger.error(e.getMessage());
                logger.error("1.检查用户名密码是否正确");
                logger.error("2.检查用户名是否有读写权限");

            }
            super.shutdown();
        }catch(Exception e){
            // Exceptions that are not SQLExceptions, such as runtime errors from the DAO, are
            // logged with their stack trace.
            logger.error("{} 业务库无法连接", dbUrl, e);
            super.shutdown();
        }
    }

}
