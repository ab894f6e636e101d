/*
 * Provides one shared executor for the SDK's background work. It is created lazily on the first
 * getInstance call through the holder class, which class loading initialises once even with
 * concurrent callers.
 */
package com.lannevel.stat.boxtracker.service;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 统计SDK使用的线程池
 */
public class BoxThreadPool {

    private static final String THREAD_NAME = "box-stat-thread-pool";

    private static final int MAX_POOL_SIZE = 6;
    private static final int POOL_SIZE = 4;
    private static final int KEEP_ALIVE_TIME = 4;

    private final Executor mExecutor;

    private static final class BoxThreadPoolHolder {
        private static final BoxThreadPool INSTANCE = new BoxThreadPool();
    }

    public static final BoxThreadPool getInstance() {
        return BoxThreadPoolHolder.INSTANCE;
    }

    private BoxThreadPool() {
        ThreadFactory threadFactory = new PriorityThreadFactory(THREAD_NAME, Thread.MAX_PRIORITY);
        LinkedBlockingDeque<Runnable> blockingDeque = new LinkedBlockingDeque<>();
        // Tasks submitted while all core threads are busy wait in this deque, which has no
        // capacity limit. Threads come from PriorityThreadFactory with the pool name and maximum
        // priority.
        mExecutor = new ThreadPoolExecutor(
                POOL_SIZE,
                MAX_POOL_SIZE,
                KEEP_ALIVE_TIME,
                TimeUnit.SECONDS,
                blockingDeque,
                threadFactory);
    }

    /**
     * The command runs asynchronously and execute returns at once.
     */
    public void execute(Runnable command) {
        mExecutor.execute(command);
    }

    public Executor getExecutor() {
        return mExecutor;
    }
}
