/*
 * Logs any throwable at error level with its full stack trace. Each message is prefixed by
 * properties.getVersion() in square brackets.
 */
package com.skplanet.sdk.o2o.core.support;

import android.util.Log;

import com.skplanet.sdk.o2o.core.O2OProperties;

/**
 * 위젯에서 발생한 오류를 로그로 남긴다.
 */
public class RakeExceptionHandler implements ExceptionHandler {

    private final O2OProperties properties;

    public RakeExceptionHandler(O2OProperties properties) {
        this.properties = properties;
    }

    @Override
    public void handle(Throwable throwable) {
        LogUtil.e("[" + properties.getVersion() + "] " + Log.getStackTraceString(throwable));
    }
}
