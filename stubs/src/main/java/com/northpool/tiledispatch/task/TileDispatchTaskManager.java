/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * the queue of tile task groups. Groups run one after another, in queue order, on
 * a dispatcher thread; a waiting group can be moved, paused or cancelled, a running one paused or
 * cancelled (it stops before its next task).
 */
package com.northpool.tiledispatch.task;

import com.northpool.service.manager.task.exception.TaskIsRunningException;
import com.northpool.service.manager.task.exception.TaskNotFoundException;
import com.northpool.tiledispatch.task.group.TileDispatchTaskGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TileDispatchTaskManager {

    /**
     * Threads that run the tasks of a group without an executor of its own.
     */
    public static int CUSTOM_THREAD_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * Groups that may wait in the queue.
     */
    private static final int QUEUE_SIZE = 100;

    private static final TileDispatchTaskManager INSTANCE = new TileDispatchTaskManager();

    private final List<String> queue = new ArrayList<>();
    private final Map<String, TileDispatchTaskGroup> groups = new HashMap<>();
    private String running;
    private final ExecutorService dispatcher = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "tile-dispatch");
        thread.setDaemon(true);
        return thread;
    });

    public static TileDispatchTaskManager getInstance() {
        return INSTANCE;
    }

    /**
     * Whether count more groups fit in the queue.
     */
    public synchronized boolean isEnough(int count) {
        return queue.size() + count < QUEUE_SIZE;
    }

    /**
     * Queues the group; a waiting group with the same id is replaced in its place.
     */
    public synchronized void addTask(String id, TileDispatchTaskGroup group) {
        groups.put(id, group);
        if (!queue.contains(id)) {
            queue.add(id);
        }
        dispatcher.execute(this::runNext);
    }

    private void runNext() {
        String id;
        TileDispatchTaskGroup group;
        synchronized (this) {
            if (queue.isEmpty()) {
                return;
            }
            id = queue.remove(0);
            group = groups.get(id);
            running = id;
        }
        try {
            group.run();
        } finally {
            synchronized (this) {
                running = null;
                groups.remove(id, group);
            }
        }
    }

    public void pause(String id) throws TaskNotFoundException {
        stop(id, false);
    }

    public void cancel(String id) throws TaskNotFoundException {
        stop(id, true);
    }

    private void stop(String id, boolean cancel) throws TaskNotFoundException {
        TileDispatchTaskGroup group;
        boolean waiting;
        synchronized (this) {
            group = groups.get(id);
            if (group == null) {
                throw new TaskNotFoundException(id);
            }
            waiting = queue.remove(id);
            if (waiting) {
                groups.remove(id);
            }
        }
        group.stop(cancel, waiting);
    }

    /**
     * Moves a waiting group to the index in the queue.
     */
    public synchronized void setOrder(String id, int index) throws TaskNotFoundException, TaskIsRunningException {
        if (id.equals(running)) {
            throw new TaskIsRunningException(id);
        }
        if (!queue.remove(id)) {
            throw new TaskNotFoundException(id);
        }
        queue.add(Math.max(0, Math.min(index, queue.size())), id);
    }
}
