/*
 * Lists the logged operation kinds. Each pairs a source number and an action number with the
 * IOperLogMsgService class that builds its log text, and getCode folds the pair into one integer.
 */
package org.lanvitia.manager.log.mvc.bean;

import org.lanvitia.manager.log.mvc.service.IOperLogMsgService;
import org.lanvitia.manager.log.mvc.service.impl.OperLogDataServiceMsgImpl;
import org.lanvitia.manager.log.mvc.service.impl.OperLogDatasourceMsgImpl;
import org.lanvitia.manager.log.mvc.service.impl.OperLogVectorServiceMsgImpl;

/**
 * 操作类型：编码为 来源*10+操作
 * <p>来源：1 数据源，2 数据服务，3 地图服务；操作：1 新增，2 修改，3 删除，4 新增/修改分组，5 删除分组</p>
 */
public enum OpTypeEnum {
    DATASOURCE_ADD(1, 1, OperLogDatasourceMsgImpl.class),
    DATASOURCE_UPDATE(1, 2, OperLogDatasourceMsgImpl.class),
    DATASOURCE_DEL(1, 3, OperLogDatasourceMsgImpl.class),
    DATA_ADD_SERVICE(2, 1, OperLogDataServiceMsgImpl.class),
    DATA_DEL_SERVICE(2, 3, OperLogDataServiceMsgImpl.class),
    DATA_ADD_GROUP(2, 4, OperLogDataServiceMsgImpl.class),
    DATA_DEL_GROUP(2, 5, OperLogDataServiceMsgImpl.class),
    VECTOR_ADD_SERVICE(3, 1, OperLogVectorServiceMsgImpl.class),
    VECTOR_DEL_SERVICE(3, 3, OperLogVectorServiceMsgImpl.class);

    private final int source;
    private final int action;
    /**
     * 生成日志信息的实现类
     */
    private final Class<? extends IOperLogMsgService> clazz;

    OpTypeEnum(int source, int action, Class<? extends IOperLogMsgService> clazz) {
        this.source = source;
        this.action = action;
        this.clazz = clazz;
    }

    /**
     * Computes source*10+action; for example, VECTOR_DEL_SERVICE gives 3*10+3 = 33. Codes stay
     * distinct because every action is below 10.
     */
    public Integer getCode() {
        return source * 10 + action;
    }

    /**
     * Returns the class itself, not an instance; getting the service is left to the caller.
     */
    public Class<? extends IOperLogMsgService> getClazz() {
        return clazz;
    }
}
