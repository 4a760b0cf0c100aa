package com.skplanet.sdk.o2o.core.support;

/**
 * Callback that takes any Throwable. RakeExceptionHandler logs it together with the SDK version.
 */
public interface ExceptionHandler {

    void handle(Throwable throwable);
}
