/*
 * Failure type for benefit loading. Both constructors use code 1007. The nested empty-result
 * subtype keeps that code, so callers can tell it apart only by its type, not by getCode().
 */
package com.skplanet.sdk.o2o.core.loader;

import com.skplanet.sdk.o2o.core.support.SDKException;

/**
 * Benefit 로딩 실패
 */
@SuppressWarnings("serial")
public class BenefitLoadFailureException extends SDKException {

    public BenefitLoadFailureException(String message) {
        super(1007, message);
    }

    public BenefitLoadFailureException(Throwable throwable) {
        super(1007, throwable);
    }

    /**
     * 요청한 Benefit 이 없을 때
     */
    public static class BenefitLoadEmptyResultException extends BenefitLoadFailureException {

        public BenefitLoadEmptyResultException(String message) {
            super(message);
        }
    }
}
