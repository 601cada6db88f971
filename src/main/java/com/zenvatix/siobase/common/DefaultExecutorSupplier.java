package com.zenvatix.siobase.common;

import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The program's shared thread pools. Light background work (reading an image off the disk,
 * checking stocks) goes to a small pool of background-priority threads sized after the CPU.
 */
public class DefaultExecutorSupplier {

    private static final int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();

    private static DefaultExecutorSupplier sInstance;

    private final ThreadPoolExecutor mForLightWeightBackgroundTasks;

    public static synchronized DefaultExecutorSupplier getInstance() {
        if (sInstance == null) sInstance = new DefaultExecutorSupplier();
        return sInstance;
    }

    private DefaultExecutorSupplier() {
        ThreadFactory backgroundFactory = new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger(1);

            @Override
            public Thread newThread(final Runnable runnable) {
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        } catch (Throwable ignored) {
                        }
                        runnable.run();
                    }
                }, "siodroid-light-" + count.getAndIncrement());
                t.setDaemon(true);
                return t;
            }
        };
        int threads = Math.max(2, NUMBER_OF_CORES * 2);
        mForLightWeightBackgroundTasks = new ThreadPoolExecutor(threads, threads, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), backgroundFactory);
        mForLightWeightBackgroundTasks.allowCoreThreadTimeOut(true);
    }

    /** Pool for short background tasks. */
    public ExecutorService forLightWeightBackgroundTasks() {
        return mForLightWeightBackgroundTasks;
    }
}
