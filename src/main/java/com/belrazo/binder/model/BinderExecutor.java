/*
 * Wraps one daemon thread in a singleton, so every task passed to execute runs on that thread. The
 * private constructor keeps it to the one instance that getInstance returns.
 */
package com.belrazo.binder.model;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background thread: runs the tasks handed to it one after another, off the caller's
 * thread.
 */
public final class BinderExecutor implements Executor {
    private static final BinderExecutor instance = new BinderExecutor();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "BinderExecutor");
        // A daemon thread does not keep the JVM alive, so queued tasks may never run once the
        // process exits.
        thread.setDaemon(true);
        return thread;
    });

    private BinderExecutor() {
    }

    public static BinderExecutor getInstance() {
        return instance;
    }

    @Override
    public void execute(Runnable task) {
        // Tasks queue on the single thread and run in submission order, so a slow task delays
        // every later one.
        executor.execute(task);
    }
}
