/*
 * Gives each thread its own lazily created MapserverTaskChain, so tasks added during one thread's
 * work stay apart from other threads. release drops the current thread's chain.
 */
package org.lanvitia.manager.base.task;

public class MapserverTransactionManager {

    private static final ThreadLocal<MapserverTaskChain> threadLocal = new ThreadLocal<>();

    public static MapserverTaskChain getTaskChain() {
        MapserverTaskChain taskChain = threadLocal.get();
        if (taskChain == null) {
            taskChain = new MapserverTaskChain();
            threadLocal.set(taskChain);
        }
        return taskChain;
    }

    public static void release() {
        threadLocal.remove();
    }
}
