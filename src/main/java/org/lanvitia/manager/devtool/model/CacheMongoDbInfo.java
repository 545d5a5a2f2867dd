/*
 * A separate type for the cache Mongo uri; it reuses MongoDbInfo's uri and connection check
 * unchanged.
 */
package org.lanvitia.manager.devtool.model;

/**
 * Mongo 缓存库连接信息
 */
public class CacheMongoDbInfo extends MongoDbInfo {

    public CacheMongoDbInfo(String uri) {
        super(uri);
    }
}
