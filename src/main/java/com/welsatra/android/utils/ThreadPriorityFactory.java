/*
 * Builds threads that lower or raise their own Android scheduling priority as their first step,
 * then run the given task. Instances serve as a ThreadFactory with a fixed name and priority,
 * while the static helpers build one-off threads and clamp the priority. Higher numbers mean lower
 * priority, and the default is background.
 */
package com.welsatra.android.utils;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPriorityFactory implements ThreadFactory {
    public static final int THREAD_PRIORITY_DEFAULT = Process.THREAD_PRIORITY_BACKGROUND;
    /**
     * Shared across every thread this factory makes, giving names like ThreadPriorityFactory-io-0,
     * then -1.
     */
    private final AtomicInteger mNumber = new AtomicInteger();
    private final String mName;
    private int mPriority;

    public ThreadPriorityFactory(String name) {
        mName = name;
        mPriority = THREAD_PRIORITY_DEFAULT;
    }

    public ThreadPriorityFactory(String name, int priority) {
        mName = name;
        mPriority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "ThreadPriorityFactory-" + mName + "-" + mNumber.getAndIncrement()) {
            @Override
            public void run() {
                // Process.setThreadPriority(int) acts on the calling thread, so it has to run here
                // on the new thread. Setting it at construction would change the caller's priority
                // instead. This path does not clamp mPriority.
                Process.setThreadPriority(mPriority);
                super.run();
            }
        };
    }

    public static Thread newThread(String name, Runnable r) {
        return newThread(name, THREAD_PRIORITY_DEFAULT, r);
    }

    /**
     * The name gets no counter, so threads built with the same name share one.
     */
    public static Thread newThread(String name, final int priority, Runnable r) {
        return new Thread(r, "ThreadPriorityFactory-" + name) {
            @Override
            public void run() {
                // Clamp the requested priority into the range 19..-2
                int threadPriority = priority;
                // For example, 25 becomes 19 and -8 becomes -2, while 10 passes through unchanged.
                if (threadPriority > Process.THREAD_PRIORITY_LOWEST) {
                    threadPriority = Process.THREAD_PRIORITY_LOWEST;
                } else if (threadPriority < Process.THREAD_PRIORITY_FOREGROUND) {
                    threadPriority = Process.THREAD_PRIORITY_FOREGROUND;
                }
                Process.setThreadPriority(threadPriority);
                super.run();
            }
        };
    }
}
