/*
 * Holds one static executor shared by every caller. initThreadPool must run first; it creates a
 * pool with no core threads, an unbounded maximum and a 60-second idle keep-alive.
 */
package com.rallalia.ludocafe.thread;

/**
 * 线程池助手
 *
 */
public class ThreadPoolHelper {

    /**
     * 主线程池
     */
    private static GameThreadPoolExecutor threadPoolExecutorCommon;

    public ThreadPoolHelper() {
    }

    /**
     * 初始化线程池
     */
    public static void initThreadPool() {
        // 初始化
        threadPoolExecutorCommon = new GameThreadPoolExecutor(0, Integer.MAX_VALUE, 60L);
    }

    /**
     * 执行 runnable 任务
     *
     * @param runnable
     */
    public static void executeCommonRunnable(Runnable runnable) {
        // Tasks submitted before initThreadPool are dropped without notice, not queued.
        if (threadPoolExecutorCommon == null) {
            return;
        }
        threadPoolExecutorCommon.execute(runnable);
    }

}
