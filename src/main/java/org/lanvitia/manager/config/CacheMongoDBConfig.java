/*
 * Binds cachemongodb.uri from configuration and builds a new MongoDB data source from it on each
 * call.
 */
package org.lanvitia.manager.config;

import com.northpool.resources.datasource.IDataSource;
import com.northpool.resources.datasource.MongodbDataSource;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Mongo 缓存库
 */
@ConfigurationProperties(ignoreUnknownFields = true, prefix = "cachemongodb")
@Component
public class CacheMongoDBConfig {

    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * 缓存库数据源，以连接地址的摘要作为唯一键
     */
    public IDataSource getMongodbDataSource() {
        MongodbDataSource source = new MongodbDataSource(uri);
        // The id is the MD5 hex digest of the URI, so equal URIs always give the same 32-character
        // id.
        source.setId(DigestUtils.md5Hex(uri));
        return source;
    }
}
