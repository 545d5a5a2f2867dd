/*
 * Diagnoses a Mongo timeout passed on by AbnormalCheckFactory, for both the business database and
 * the cache database. If a database's server can be reached, the timeout is blamed on credentials
 * or permissions; if it cannot be reached, it is blamed on the service or the port. The class only
 * logs and never calls shutdown.
 */
package org.lanvitia.manager.devtool.abnormalcheck;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.lanvitia.manager.config.CacheMongoDBConfig;
import org.lanvitia.manager.config.MongoDbConfig;
import org.lanvitia.manager.devtool.abnormalcheck.abstractclass.AbstractCheck;
import org.lanvitia.manager.devtool.model.CacheMongoDbInfo;
import org.lanvitia.manager.devtool.model.MongoDbInfo;

@Component
public class MongoCheck extends AbstractCheck implements IAbnormalCheck {

    private static Logger logger = LoggerFactory.getLogger(MongoCheck.class);

    /**
     * Registers this bean so the factory can reach it statically.
     */
    public MongoCheck() {
        AbnormalCheckFactory.mongoCheck = this;
    }

    @Autowired
    MongoDbConfig mongoDbConfig;

    @Autowired
    CacheMongoDBConfig cacheMongoDBConfig;

    /**
     * Mongo数据库的检测
     */
    @Override
    public void check() {
        //检验mongo业务库
        MongoDbInfo mongoDbInfo =new MongoDbInfo(mongoDbConfig.getUri());
        // The server answers, so the failure is attributed to authentication rather than the
        // network.
        if (mongoDbInfo.getConnect()){
            logger.error("Mongo 业务库用户无权限或密码错误");
        }else{
            logger.error("Mongo 业务库连接不可用, 检查Mongo服务是否正常, 端口是否可用");
        }
        //检验mongo缓存库
        CacheMongoDbInfo cacheMongoDbInfo =new CacheMongoDbInfo(cacheMongoDBConfig.getUri());
        if (cacheMongoDbInfo.getConnect()){
            logger.error("Mongo 缓存库用户无权限或密码错误");
        }else{
            logger.error("Mongo 缓存库连接不可用, 检查Mongo服务是否正常, 端口是否可用");
        }
    }
}
