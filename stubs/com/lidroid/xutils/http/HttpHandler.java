/*
 * Working replacement of xUtils 2 (com.lidroid.xutils): the handle of a running request; cancel() stops it.
 */
package com.lidroid.xutils.http;

public class HttpHandler<T> {
    private volatile boolean cancelled = false;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
