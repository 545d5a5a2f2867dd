/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * the engine's task executor: a pool of the given number of threads (idle threads end).
 */
package com.northpool.tiledispatch.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DoubleQueueExecutor extends ThreadPoolExecutor {

    public DoubleQueueExecutor(int threads) {
        super(threads, threads, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        allowCoreThreadTimeOut(true);
    }
}
