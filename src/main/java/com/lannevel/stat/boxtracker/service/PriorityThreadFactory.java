/*
 * Makes threads named after the pool with a running number, each given the priority passed in.
 */
package com.lannevel.stat.boxtracker.service;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Names its threads after the pool and gives them the given Java thread priority. */
class PriorityThreadFactory implements ThreadFactory {
    private final AtomicInteger number = new AtomicInteger();
    private final String name;
    private final int priority;

    PriorityThreadFactory(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        // getAndIncrement starts at 0 and is atomic, so a pool named "io" gets io-0, io-1 and so
        // on with no duplicate names across threads.
        Thread thread = new Thread(r, name + "-" + number.getAndIncrement());
        thread.setPriority(priority);
        return thread;
    }
}
