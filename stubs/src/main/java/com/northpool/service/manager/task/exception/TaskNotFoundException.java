/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a task id the tile dispatch manager does not hold.
 */
package com.northpool.service.manager.task.exception;

public class TaskNotFoundException extends Exception {

    public TaskNotFoundException(String id) {
        super("任务不存在: " + id);
    }
}
