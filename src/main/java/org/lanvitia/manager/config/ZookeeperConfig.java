/*
 * Holds the zookeeper.* settings bound by Spring: a host:port address, the root node and a timeout
 * in milliseconds. Unknown keys are ignored, and a missing key leaves its field null.
 */
package org.lanvitia.manager.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@ConfigurationProperties(ignoreUnknownFields = true, prefix = "zookeeper")
@Component
public class ZookeeperConfig {

    /**
     * 地址 host:port
     */
    private String address;

    /**
     * 根节点
     */
    private String root;

    /**
     * 超时时间（毫秒）
     */
    private Integer timeout;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRoot() {
        return root;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    /**
     * Boxed, so it returns null when zookeeper.timeout is unset, and unboxing that null throws
     * NullPointerException.
     */
    public Integer getTimeout() {
        return timeout;
    }

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }
}
