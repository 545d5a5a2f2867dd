/*
 * Lists update task states: a failure state and a queued state.
 */
package org.lanvitia.manager.service.update.mvc.bean;

public enum UpdateStatus {
    fail(-1,"失败"),
    //更新任务提交到待执行队列;
    queue(0,"排队");

    UpdateStatus(int code,String msg){

    }
}
