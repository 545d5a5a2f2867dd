/*
 * Marks which kind of job a task message came from; TaskMsg defaults to cut.
 */
package org.lanvitia.manager.service.task.mvc.bean;

/**
 * 任务消息的来源：预热、更新、回滚
 */
public enum MsgSourceType {
    cut, update, rollBack
}
