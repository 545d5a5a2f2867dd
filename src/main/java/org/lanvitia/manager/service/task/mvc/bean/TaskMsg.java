/*
 * Status message naming a service, a task status code and the job kind, with getters only. The
 * two-argument constructor delegates to the three-argument one with cut, so only update and
 * rollback senders need to pass a kind.
 */
package org.lanvitia.manager.service.task.mvc.bean;

/**
 * 推送到 /topic/cutTask 的任务状态消息
 */
public class TaskMsg {

    private String serviceName;
    private Integer status;
    private MsgSourceType sourceType;

    public TaskMsg(String serviceName, Integer status) {
        this(serviceName, status, MsgSourceType.cut);
    }

    public TaskMsg(String serviceName, Integer status, MsgSourceType sourceType) {
        this.serviceName = serviceName;
        this.status = status;
        this.sourceType = sourceType;
    }

    public String getServiceName() {
        return serviceName;
    }

    public Integer getStatus() {
        return status;
    }

    public MsgSourceType getSourceType() {
        return sourceType;
    }
}
