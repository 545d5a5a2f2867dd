/*
 * Holds a Mongo connection uri and tests whether the first host it lists accepts connections on
 * its port.
 */
package org.lanvitia.manager.devtool.model;

import com.northpool.resources.utils.MongoClientURI;

import org.lanvitia.manager.devtool.utils.NetUtils;

/**
 * Mongo 业务库连接信息
 */
public class MongoDbInfo {

    private String uri;

    public MongoDbInfo(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    /**
     * 第一个主机的端口能否连通
     */
    public Boolean getConnect() {
        try {
            // "dbhost:27018" gives port 27018, and "dbhost" falls back to 27017. An empty host
            // list or a non-numeric port throws a runtime exception, which yields false.
            String[] host = new MongoClientURI(uri).getHosts().get(0).split(":");
            return NetUtils.testIpAndPort(host[0], host.length > 1 ? Integer.parseInt(host[1]) : 27017, 3000);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
