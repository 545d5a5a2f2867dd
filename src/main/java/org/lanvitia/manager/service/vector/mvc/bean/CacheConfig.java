/*
 * Wraps one CacheInfoBean as a map service's render settings, which TbVectorServiceEntity keeps as
 * JSON text in renderInfo; getDefaultConfig returns an instance whose bean is already set.
 */
package org.lanvitia.manager.service.vector.mvc.bean;

import com.northpool.service.config.vector_service.CacheInfoBean;

/**
 * 地图服务的缓存（渲染）配置，以 json 存于 f_render_info
 */
public class CacheConfig {

    private CacheInfoBean cacheInfoBean;

    /**
     * 新注册服务使用的默认配置
     */
    public static CacheConfig getDefaultConfig() {
        CacheConfig config = new CacheConfig();
        // Setting a fresh bean here means a default config never hands out a null cacheInfoBean.
        config.setCacheInfoBean(new CacheInfoBean());
        return config;
    }

    public CacheInfoBean getCacheInfoBean() {
        return cacheInfoBean;
    }

    public void setCacheInfoBean(CacheInfoBean cacheInfoBean) {
        this.cacheInfoBean = cacheInfoBean;
    }
}
