/*
 * Runs each task on a pool whose SynchronousQueue stores nothing, so a submitted task either goes
 * straight to a waiting worker or starts a new thread.
 */
package com.rallalia.ludocafe.thread;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池执行器
 *
 */
public class GameThreadPoolExecutor extends ThreadPoolExecutor {
    /**
     * 拒绝策略的线程池
     *
     * @param corePoolSize
     * @param maximumPoolSize
     * @param keepAliveTime
     */
    public GameThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
        // 默认使用拒绝策略
        super(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, new SynchronousQueue<>());
    }

    @Override
    public void execute(Runnable runnable) {
        // A worker is idle when fewer threads are active than exist. The offer succeeds only if
        // one is blocked polling the queue; otherwise the base execute handles the task.
        if (getActiveCount() < getPoolSize()) {
            // 处于有空闲线程的状态
            if (getQueue().offer(runnable)) {
                return;
            }
        }
        super.execute(runnable);
    }
}
