/*
 * Prints a fixed checklist of likely causes for a ZooKeeper connection failure. The constructor
 * registers the bean so AbnormalCheckFactory can call check on a ConnectionLossException.
 */
package org.lanvitia.manager.devtool.abnormalcheck;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.lanvitia.manager.devtool.abnormalcheck.abstractclass.AbstractCheck;

/**
 * zookeeper的异常检查及原因打印
 */
@Component
public class ZookeeperCheck extends AbstractCheck implements IAbnormalCheck {

    private static Logger logger = LoggerFactory.getLogger(ZookeeperCheck.class);

    public ZookeeperCheck() {
        AbnormalCheckFactory.zkCheck = this;
    }

    @Override
    public void check() {
        printReason();
    }


    /**
     * Static, so the checklist can be printed without an instance.
     */
    public static void printReason(){
        logger.error("zookeeper 连接失败,请排查:");
        logger.error("1.zookeeper是否启动；");
        logger.error("2.如果zk启动失败，请检查是否是zk端口号被占用导致；");
        logger.error("3.如果zk已启动，请检查是否是zk与manager不在同一机器，网段不通导致，或网段通但zk端口号未开通导致；");
    }
}
