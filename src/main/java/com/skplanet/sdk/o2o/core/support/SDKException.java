/*
 * Unchecked SDK exception that carries an integer code. The cause-only constructor uses code 0,
 * while subclasses such as the benefit load failure pass their own code.
 */
package com.skplanet.sdk.o2o.core.support;

/**
 * SDK 에서 발생하는 예외. 원인별 코드를 가진다.
 */
@SuppressWarnings("serial")
public class SDKException extends RuntimeException {

    private final int code;

    public SDKException(int code, String message) {
        super(message);
        this.code = code;
    }

    public SDKException(int code, Throwable throwable) {
        super(throwable);
        this.code = code;
    }

    public SDKException(Throwable throwable) {
        this(0, throwable);
    }

    public int getCode() {
        return code;
    }
}
