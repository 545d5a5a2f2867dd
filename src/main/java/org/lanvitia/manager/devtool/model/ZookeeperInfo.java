/*
 * Holds Zookeeper connection settings and tests whether the first host in the comma-separated
 * address accepts connections.
 */
package org.lanvitia.manager.devtool.model;

import org.lanvitia.manager.devtool.utils.NetUtils;

/**
 * Zookeeper 连接信息
 */
public class ZookeeperInfo {

    private String address;
    private String root;
    private Integer timeout;

    public ZookeeperInfo(String address, String root, Integer timeout) {
        this.address = address;
        this.root = root;
        this.timeout = timeout;
    }

    public String getAddress() {
        return address;
    }

    public String getRoot() {
        return root;
    }

    public Integer getTimeout() {
        return timeout;
    }

    /**
     * 地址中第一个主机的端口能否连通
     */
    public Boolean getConnect() {
        try {
            // "zk1:2182,zk2:2181" tests zk1 on port 2182, and "zk1" alone uses 2181. A null
            // timeout becomes 3000. A null address or a non-numeric port throws, which yields
            // false.
            String[] host = address.split(",")[0].split(":");
            return NetUtils.testIpAndPort(host[0], host.length > 1 ? Integer.parseInt(host[1]) : 2181,
                    timeout == null ? 3000 : timeout);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
