/*
 * Queue item; MessageQueue sets its binder before running it, so it can request the next item.
 */
package com.welveza.ralphlib.mq;

public abstract class MQ implements Runnable {
    protected MessageQueue.MessageBinder binder;

    public MQ setBinder(MessageQueue.MessageBinder binder) {
        this.binder = binder;
        return this;
    }
}
