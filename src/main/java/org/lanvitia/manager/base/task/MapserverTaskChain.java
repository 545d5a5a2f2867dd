package org.lanvitia.manager.base.task;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs tasks in order and undoes the completed ones on failure.
 */
public class MapserverTaskChain {

    private Logger logger = LoggerFactory.getLogger(getClass());

    private List<BaseMapserverTask> tasks = new ArrayList<>();

    /**
     * Index of the last task started; -1 means none has started yet.
     */
    private int workingIndex = -1;

    /**
     * Number of tasks whose start has returned.
     */
    private int completed = 0;

    private boolean rollbacked = false;

    public void addTask(BaseMapserverTask task) {
        this.tasks.add(task);
    }

    public void start() {
        // Calling start again only runs tasks added since the last call.
        if (tasks.isEmpty() || workingIndex >= tasks.size() - 1) {
            return;
        }
        for (int i = workingIndex + 1; i < tasks.size(); i++) {
            // The index is advanced before start, so a task that throws still counts as the
            // working one.
            workingIndex++;
            tasks.get(i).start();
            completed = workingIndex + 1;
        }
    }

    public void rollback() {
        // Undoes every completed task in reverse order; a task whose start threw is not rolled
        // back, and repeated calls do nothing.
        if (completed < 1 || rollbacked) {
            return;
        }
        logger.error("正在回滚数据");
        for (int i = completed - 1; i >= 0; i--) {
            tasks.get(i).rollback();
        }
        rollbacked = true;
    }
}
