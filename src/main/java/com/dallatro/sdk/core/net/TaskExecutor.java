/*
 * Runs submitted tasks, such as each HttpRequest attempt, on one shared pool of two threads. The
 * pool is created lazily on first use, with double-checked locking on a volatile field so only one
 * pool is ever built. The queue is unbounded, so extra tasks wait in FIFO order instead of being
 * rejected.
 */
package com.dallatro.sdk.core.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class TaskExecutor {

    private volatile static ExecutorService executor;

    private TaskExecutor(){

    }

    private static ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (TaskExecutor.class) {
                if (executor == null) {
                    // Core and maximum size are both 2, so the zero keep-alive never retires a
                    // thread.
                    executor = new ThreadPoolExecutor(2, 2, 0L,
                            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                            new NamedThreadFactory("BokeSDKThread"));
                }
            }
        }
        return executor;
    }

    static void execute(Runnable command) {
        getExecutor().execute(command);
    }

    static class NamedThreadFactory implements ThreadFactory {
        private final String threadName;

        NamedThreadFactory(String name) {
            threadName = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, threadName);
        }
    }
}
