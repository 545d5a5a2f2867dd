/*
 * Lazily creates one map service Client from the MongoDB URI, the ZooKeeper address and the map
 * server backend URL, and hands it out on each call.
 */
package org.lanvitia.manager.config;

import com.northpool.service.client.Client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.lanvitia.manager.devtool.abnormalcheck.AbnormalCheckFactory;

@Component
public class MapServerClient {
    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * The field is static, so once created the client is shared by every instance.
     */
    private static Client client;
    @Autowired
    private ZookeeperConfig zkConfig;
    @Autowired
    private MapServerConfig msConfig;
    @Autowired
    private MongoDbConfig mongoDBConfig;

    public synchronized Client getClient() {
        if (client == null) {
            try {
                client = new Client(mongoDBConfig.getUri(), zkConfig.getAddress(), msConfig.getBackendUrl());
            } catch (Exception e) {
                // A failed construction leaves client null; callers then get null, and the next
                // call tries again.
                AbnormalCheckFactory.check(e);
                logger.error("启动失败");
            }
            if (client == null) {
                logger.error("MapServerClient 初始化失败，检查服务 zookeeper 和 Mongo 是否正常");
            }
        }
        return client;
    }

}
