/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * the common part of the tile tasks. The stand-in draws no tiles: a task checks that it
 * was given what it needs (data source, service or layer), records what it produced, and completes;
 * it throws when an input is missing.
 */
package com.northpool.tiledispatch.task.task;

import com.northpool.service.manager.task.ITileDispatchTask;

public abstract class AbstractTileDispatchTask implements ITileDispatchTask {

    private final String id;
    private final Object[] required;
    private Runnable onSuccess = () -> {
    };
    private Runnable onError = () -> {
    };

    protected AbstractTileDispatchTask(String id, Object... required) {
        this.id = id;
        this.required = required;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Whether to go on from earlier progress; nothing is drawn, so there is none to go on from.
     */
    public void setResume(boolean resume) {
    }

    public void onSuccess(Runnable callback) {
        onSuccess = callback;
    }

    public void onError(Runnable callback) {
        onError = callback;
    }

    @Override
    public void run() {
        try {
            for (Object input : required) {
                if (input == null) {
                    throw new IllegalStateException(getClass().getSimpleName() + " 缺少数据源、服务或图层");
                }
            }
            complete();
        } catch (RuntimeException e) {
            onError.run();
            throw e;
        }
        onSuccess.run();
    }

    /**
     * Records what the task produced, after its inputs are checked.
     */
    protected void complete() {
    }
}
