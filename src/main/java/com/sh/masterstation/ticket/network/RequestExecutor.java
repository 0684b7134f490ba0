/*
 * Runs submitted tasks asynchronously on one shared fixed pool of worker threads, so callers
 * return without waiting.
 */
package com.sh.masterstation.ticket.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 请求Executor
 * 
 * 
 */
public class RequestExecutor {
    private static final int THREAD_NUMBER = 15;
    /**
     * With all 15 threads busy, further tasks queue until one frees up.
     */
    private static ExecutorService threadPool = Executors.newFixedThreadPool(THREAD_NUMBER);

    /**
     * 提交
     * 
     * @param command
     */
    public static void doAsync(Runnable command) {
        // Returns at once; the caller never sees the task's result or exceptions.
        threadPool.execute(command);
    }

}
