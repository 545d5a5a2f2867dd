package org.lanvitia.manager.log.mvc.bean;

import org.lanvitia.manager.log.mvc.service.IOperLogMsgService;

/**
 * 操作类型：编码为 来源*10+操作
 * <p>来源：1 数据源，2 数据服务，3 地图服务；操作：1 新增，2 修改，3 删除，4 新增/修改分组，5 删除分组</p>
 */
public enum OpTypeEnum {
    DATASOURCE_ADD(1, 1, "OperLogDatasourceMsgImpl"),
    DATASOURCE_UPDATE(1, 2, "OperLogDatasourceMsgImpl"),
    DATASOURCE_DEL(1, 3, "OperLogDatasourceMsgImpl"),
    DATA_ADD_SERVICE(2, 1, "OperLogDataServiceMsgImpl"),
    DATA_DEL_SERVICE(2, 3, "OperLogDataServiceMsgImpl"),
    DATA_ADD_GROUP(2, 4, "OperLogDataServiceMsgImpl"),
    DATA_DEL_GROUP(2, 5, "OperLogDataServiceMsgImpl"),
    VECTOR_ADD_SERVICE(3, 1, "OperLogVectorServiceMsgImpl"),
    VECTOR_DEL_SERVICE(3, 3, "OperLogVectorServiceMsgImpl");

    private final int source;
    private final int action;
    /**
     * 生成日志信息的实现类（log.mvc.service.impl 下的类名）
     */
    private final String msgImpl;

    OpTypeEnum(int source, int action, String msgImpl) {
        this.source = source;
        this.action = action;
        this.msgImpl = msgImpl;
    }

    public Integer getCode() {
        return source * 10 + action;
    }

    @SuppressWarnings("unchecked")
    public Class<? extends IOperLogMsgService> getClazz() {
        try {
            return (Class<? extends IOperLogMsgService>) Class.forName("org.lanvitia.manager.log.mvc.service.impl." + msgImpl);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
