package com.drarorel.dossier.sync;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared background executors: a pool for uploads and data work, and a single
 * thread for the download queue (replaced by callers once it has been shut down).
 */
public class XslExecutors {

    private static final int POOL_SIZE = Math.max(2, Runtime.getRuntime().availableProcessors());

    public static final ExecutorService THREAD_POOL_EXECUTOR = Executors.newFixedThreadPool(POOL_SIZE);

    public static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
}
