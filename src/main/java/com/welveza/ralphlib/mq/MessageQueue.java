/*
 * Runs queued MQ tasks one at a time on a single background thread. Tasks wait in an unbounded
 * deque; the binder moves them one at a time into a bounded blocking queue, where the WorkLooper
 * thread takes each, hands it the binder and runs it. A task must call binder.onNext or stop when
 * done, or the looper waits on take indefinitely. Nothing starts until setCompleteListener has
 * supplied the Application, and the loop stops itself when it finds the deque empty.
 */
package com.welveza.ralphlib.mq;

import android.app.Application;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MessageQueue<T extends MQ> {
    private BlockingQueue blockingQueue;
    private Queue<T> queue = new ArrayDeque<>();
    private Object lock = new Object();
    private boolean isRunning = false;
    private WorkLooper workLooper = new WorkLooper();
    private MessageBinder binder;
    private onCompleteListener completeListener;
    private Application app;

    public MessageQueue(int queueNum) {
        // queueNum bounds only the hand-off queue; LinkedBlockingQueue rejects a value below 1
        // with IllegalArgumentException.
        blockingQueue = new LinkedBlockingQueue<T>(queueNum);
        binder = new MessageBinder(blockingQueue, this);
    }

    /**
     * 设置队列结束监听
     */
    public MessageQueue setCompleteListener(Application app,onCompleteListener listener) {
        this.completeListener = listener;
        this.app = app;
        synchronized (queue) {
            // Starts any events added before the Application was known, since startLoop returns
            // early while app is null.
            startLoop();
        }
        return this;
    }

    /**
     * 添加事件
     */
    public void addEvent(T runnable) {
        addEvents(Collections.singletonList(runnable));
    }

    /**
     * 添加一批事件: all are buffered before the loop can start, so an interrupting first event also
     * drops the rest of its batch.
     */
    public void addEvents(Collection<T> runnables) {
        synchronized (queue) {
            queue.addAll(runnables);
            if (!isRunning)
                startLoop();
        }
    }

    public interface onCompleteListener {
        void onComplete();
    }

    /**
     * 清空队列
     */
    public void stopLoop() {
        // Drops both queues and the thread reference; a looper blocked on take stays blocked until
        // something is put, which is why stop and onNext put an empty MQ.
        synchronized (queue) {
            this.isRunning = false;
            blockingQueue.clear();
            queue.clear();
            workLooper = null;
        }
    }

    /**
     * 关闭线程
     */
    public void shutdown() {
        isRunning = false;
        try {
            // Interrupting makes a blocked take throw; the loop catches it and exits because
            // isRunning is false. If stopLoop already cleared workLooper, the resulting
            // NullPointerException lands in this catch.
            workLooper.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 开始执行
     */
    private void startLoop() {
        synchronized (lock) {
            try {
                if (isRunning || app == null || queue.size()==0)
                    return;
                isRunning = true;
                // A Thread can be started only once: the initial NEW instance is reused, but a
                // finished one, for example TERMINATED after an earlier run, is replaced.
                if (workLooper == null || workLooper.getState() != Thread.State.NEW) {
                    workLooper = new WorkLooper();
                }
                workLooper.start();
                // Moves the first task into the blocking queue; put blocks while that queue is
                // full.
                binder.onNext();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class MessageBinder {
        private BlockingQueue blockingQueue;
        private MessageQueue<T> messageQueue;

        public MessageBinder(BlockingQueue blockingQueue, MessageQueue<T> messageQueue) {
            this.blockingQueue = blockingQueue;
            this.messageQueue = messageQueue;
        }

        public void onNext() {
            try {
                if (!isRunning) {
                    // When stopped, an empty task is put to wake the looper from take so it can
                    // see isRunning false and end.
                    blockingQueue.put(new MQ() {
                        @Override
                        public void run() {

                        }
                    });
                    return;
                }
                T mq;
                synchronized (queue) {
                    mq = queue.poll();
                    if (mq == null) {
                        // An empty deque ends the run, so the next startLoop begins a new thread.
                        stopLoop();
                    }
                }
                if (mq != null) {
                    blockingQueue.put(mq);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void stop() {
            messageQueue.stopLoop();
            try {
                blockingQueue.put(new MQ() {
                    @Override
                    public void run() {

                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private class WorkLooper extends Thread {

        public WorkLooper() {
        }

        @Override
        public void run() {
            MQ mq;
            isRunning = true;
            this.setName("WorkLooper");
            while (isRunning) {
                try {
                    mq = (MQ) blockingQueue.take();

                    if (isRunning) {
                        if (mq != null) {
                            mq.setBinder(binder);
                            mq.run();
                        }
                        // With isRunning still true, onComplete fires whenever the hand-off queue
                        // is empty after a task, for example when the task has not yet called
                        // onNext.
                        if (blockingQueue.size() == 0&&completeListener!=null) {
                            completeListener.onComplete();
                        }
                    } else if(completeListener!=null) {
                        completeListener.onComplete();
                        break;
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
