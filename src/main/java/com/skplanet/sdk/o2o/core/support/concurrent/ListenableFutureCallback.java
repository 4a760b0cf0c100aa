package com.skplanet.sdk.o2o.core.support.concurrent;

/**
 * 작업 결과를 메인 스레드에서 받는다.
 */
public interface ListenableFutureCallback<T> {

    void onSuccess(T result);

    void onFailure(Throwable t);
}
