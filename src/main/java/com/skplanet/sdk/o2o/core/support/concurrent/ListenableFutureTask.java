/*
 * FutureTask whose callbacks run on the main looper. Callbacks added before completion are queued
 * and posted from done(); callbacks added afterwards are posted at once. Each posted runnable
 * calls get(), which no longer blocks, and sends the result to onSuccess or the failure to
 * onFailure.
 */
package com.skplanet.sdk.o2o.core.support.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * 완료되면 등록된 콜백을 메인 스레드에서 호출하는 FutureTask.
 * 완료 후에 등록된 콜백도 호출된다.
 */
public class ListenableFutureTask<T> extends FutureTask<T> {

    private final List<ListenableFutureCallback<T>> callbacks = new ArrayList<ListenableFutureCallback<T>>();

    public ListenableFutureTask(Callable<T> callable) {
        super(callable);
    }

    public void addCallback(ListenableFutureCallback<T> callback) {
        // isDone is checked and the callback added under the lock that done() also holds. So each
        // callback is either queued before done() drains the list or posted directly, and is run
        // exactly once.
        synchronized (callbacks) {
            if (!isDone()) {
                callbacks.add(callback);
                return;
            }
        }
        post(callback);
    }

    @Override
    protected void done() {
        synchronized (callbacks) {
            for (ListenableFutureCallback<T> callback : callbacks) {
                post(callback);
            }
            callbacks.clear();
        }
    }

    private void post(final ListenableFutureCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    result = get();
                } catch (ExecutionException e) {
                    // ExecutionException is unwrapped, so listeners get the exception the callable
                    // threw. Cancellation and other throwables are passed as they are.
                    callback.onFailure(e.getCause());
                    return;
                } catch (Throwable t) {
                    callback.onFailure(t);
                    return;
                }
                callback.onSuccess(result);
            }
        });
    }
}
