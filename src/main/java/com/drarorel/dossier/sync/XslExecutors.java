package com.drarorel.dossier.sync;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The app's shared background executors: a pool for sync, upload and data work, and a single
 * thread for the download queue (replaced by callers once it has been shut down). Waiting work
 * of the pool starts by its Prioritized level (higher first; other work counts as 0), and in the
 * order it was handed in within a level.
 */
public class XslExecutors {

    private static final int POOL_SIZE = Math.max(2, Runtime.getRuntime().availableProcessors());

    public static final ExecutorService THREAD_POOL_EXECUTOR = new PriorityPool(POOL_SIZE);

    public static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    private static int priorityOf(Object task) {
        return task instanceof Prioritized ? ((Prioritized) task).getPriority() : 0;
    }

    private static final class PriorityPool extends ThreadPoolExecutor {

        private final AtomicLong sequence = new AtomicLong();

        PriorityPool(int size) {
            super(size, size, 30L, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
        }

        @Override
        protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
            return new PrioritizedFuture<>(callable, priorityOf(callable), sequence.getAndIncrement());
        }

        @Override
        protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
            return new PrioritizedFuture<>(runnable, value, priorityOf(runnable), sequence.getAndIncrement());
        }

        @Override
        public void execute(Runnable command) {
            if (command instanceof PrioritizedFuture) {
                super.execute(command);
                return;
            }
            PrioritizedFuture<Void> task =
                    new PrioritizedFuture<Void>(command, null, priorityOf(command), sequence.getAndIncrement());
            task.rethrow = true;
            super.execute(task);
        }
    }

    private static final class PrioritizedFuture<T> extends FutureTask<T> implements Comparable<PrioritizedFuture<?>> {

        private final int priority;
        private final long order;
        boolean rethrow;

        PrioritizedFuture(Callable<T> callable, int priority, long order) {
            super(callable);
            this.priority = priority;
            this.order = order;
        }

        PrioritizedFuture(Runnable runnable, T value, int priority, long order) {
            super(runnable, value);
            this.priority = priority;
            this.order = order;
        }

        @Override
        protected void setException(Throwable t) {
            super.setException(t);
            if (rethrow) {
                if (t instanceof RuntimeException) {
                    throw (RuntimeException) t;
                }
                if (t instanceof Error) {
                    throw (Error) t;
                }
                throw new RuntimeException(t);
            }
        }

        @Override
        public int compareTo(PrioritizedFuture<?> other) {
            if (priority != other.priority) {
                return priority > other.priority ? -1 : 1;
            }
            return Long.compare(order, other.order);
        }
    }
}
