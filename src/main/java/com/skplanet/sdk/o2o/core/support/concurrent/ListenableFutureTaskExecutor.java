package com.skplanet.sdk.o2o.core.support.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

/**
 * Wraps each submitted Callable in a ListenableFutureTask and runs it on the given
 * ExecutorService. It returns the task so callers can attach callbacks; tasks run in whatever
 * order that service chooses.
 */
public class ListenableFutureTaskExecutor {

    private final ExecutorService executorService;

    public ListenableFutureTaskExecutor(ExecutorService executorService) {
        this.executorService = executorService;
    }

    public <T> ListenableFutureTask<T> submitListenable(Callable<T> task) {
        ListenableFutureTask<T> future = new ListenableFutureTask<T>(task);
        executorService.execute(future);
        return future;
    }
}
