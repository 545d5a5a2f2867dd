/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a task that cannot be moved because it is running.
 */
package com.northpool.service.manager.task.exception;

public class TaskIsRunningException extends Exception {

    public TaskIsRunningException(String id) {
        super("任务正在执行: " + id);
    }
}
