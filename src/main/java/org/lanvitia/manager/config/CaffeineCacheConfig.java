/*
 * Provides the application's shared String-to-Object Caffeine cache bean. Entries expire five
 * minutes after their last write, and the size is capped at 1000 entries, beyond which Caffeine
 * evicts entries.
 */
package org.lanvitia.manager.config;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.concurrent.TimeUnit;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CaffeineCacheConfig {

    /**
     * 过期时间（分钟）
     */
    private final int EXPIRE_TIME = 5;

    @Bean
    public Cache<String, Object> caffeineCache() {
        return Caffeine.newBuilder()
                // 设置最后一次写入后经过固定时间过期
                .expireAfterWrite(EXPIRE_TIME, TimeUnit.MINUTES)
                // 初始的缓存空间大小
                .initialCapacity(100)
                // 缓存的最大条数
                .maximumSize(1000)
                .build();
    }
}
