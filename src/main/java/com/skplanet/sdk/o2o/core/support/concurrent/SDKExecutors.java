package com.skplanet.sdk.o2o.core.support.concurrent;

import java.util.concurrent.Executors;

/**
 * 서버 통신은 한 스레드에서 요청 순서대로 처리한다. (init() 의 토큰 요청이 이후 로딩보다 먼저 끝난다)
 */
public class SDKExecutors {

    private static final ListenableFutureTaskExecutor SERVER_PROCESSING =
            new ListenableFutureTaskExecutor(Executors.newSingleThreadExecutor());

    private static final ListenableFutureTaskExecutor IMAGE_PROCESSING =
            new ListenableFutureTaskExecutor(Executors.newFixedThreadPool(3));

    public static ListenableFutureTaskExecutor serverProcessing() {
        return SERVER_PROCESSING;
    }

    public static ListenableFutureTaskExecutor imageProcessing() {
        return IMAGE_PROCESSING;
    }
}
