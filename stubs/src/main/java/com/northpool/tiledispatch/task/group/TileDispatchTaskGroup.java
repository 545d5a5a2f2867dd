/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a group of tile tasks run one after another on an executor. It reports through the
 * logger and calls onStart, then onSuccess, onError (a task failed), onPause or onCancel.
 */
package com.northpool.tiledispatch.task.group;

import com.northpool.service.manager.task.ITileDispatchTask;
import com.northpool.tiledispatch.executor.DoubleQueueExecutor;
import com.northpool.tiledispatch.task.TileDispatchTaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TileDispatchTaskGroup {

    private static final Logger LOG = LoggerFactory.getLogger(TileDispatchTaskGroup.class);
    private static final Runnable NOTHING = () -> {
    };

    private final String id;
    private final List<ITileDispatchTask> tasks;
    private Consumer<String> logger = message -> {
    };
    private Runnable onStart = NOTHING;
    private Runnable onSuccess = NOTHING;
    private Runnable onError = NOTHING;
    private Runnable onPause = NOTHING;
    private Runnable onCancel = NOTHING;
    private ExecutorService executor;
    private boolean ownExecutor;
    private volatile Boolean cancel;

    public TileDispatchTaskGroup(String id, List<ITileDispatchTask> tasks) {
        this.id = id;
        this.tasks = new ArrayList<>(tasks);
    }

    public void setLogger(Consumer<String> logger) {
        this.logger = logger;
    }

    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    public void onStart(Runnable callback) {
        onStart = callback;
    }

    public void onSuccess(Runnable callback) {
        onSuccess = callback;
    }

    public void onError(Runnable callback) {
        onError = callback;
    }

    public void onPause(Runnable callback) {
        onPause = callback;
    }

    public void onCancel(Runnable callback) {
        onCancel = callback;
    }

    /**
     * Readies the group to be queued: without an executor of its own, it gets one of
     * TileDispatchTaskManager.CUSTOM_THREAD_COUNT threads.
     */
    public void init() {
        if (executor == null) {
            executor = new DoubleQueueExecutor(Math.max(1, TileDispatchTaskManager.CUSTOM_THREAD_COUNT));
            ownExecutor = true;
        }
    }

    /**
     * Runs the tasks (called by the manager).
     */
    public void run() {
        if (executor == null) {
            throw new IllegalStateException("任务组 " + id + " 未初始化");
        }
        log("开始执行，共 " + tasks.size() + " 个任务");
        call(onStart);
        String error = null;
        for (int i = 0; i < tasks.size() && cancel == null && error == null; i++) {
            ITileDispatchTask task = tasks.get(i);
            try {
                executor.submit(() -> {
                    task.run();
                    return null;
                }).get();
                log("任务 " + task.getId() + " 完成 (" + (i + 1) + "/" + tasks.size() + ")");
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                error = "执行被中断";
            } catch (ExecutionException e) {
                error = "任务 " + task.getId() + " 出错：" + e.getCause().getMessage();
            }
        }
        if (ownExecutor) {
            executor.shutdown();
        }
        finish(error);
    }

    /**
     * Asks the group to pause or cancel; a group still waiting in the queue ends at once.
     */
    public void stop(boolean cancel, boolean waiting) {
        this.cancel = cancel;
        if (waiting) {
            if (ownExecutor) {
                executor.shutdown();
            }
            finish(null);
        }
    }

    private void finish(String error) {
        if (error != null) {
            log(error);
            call(onError);
        } else if (cancel != null) {
            log(cancel ? "已取消" : "已暂停");
            call(cancel ? onCancel : onPause);
        } else {
            log("执行完成");
            call(onSuccess);
        }
    }

    private void log(String message) {
        try {
            logger.accept(message);
        } catch (RuntimeException e) {
            LOG.warn("任务组 {} 记录日志失败", id, e);
        }
    }

    private void call(Runnable callback) {
        try {
            callback.run();
        } catch (RuntimeException e) {
            LOG.warn("任务组 {} 的回调出错", id, e);
        }
    }
}
