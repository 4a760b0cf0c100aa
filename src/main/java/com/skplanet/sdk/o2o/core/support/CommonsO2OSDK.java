/*
 * Constants shared across the SDK: preference keys, plus the default rolling direction, delay and
 * duration.
 */
package com.skplanet.sdk.o2o.core.support;

/**
 * "X-O2O-PROP" 환경설정의 키와 롤링 기본값.
 */
public class CommonsO2OSDK {

    public static final String MARKETING_AGREE = "X-O2O-MARKETING-AGREE";

    public static final String ROTATE_DIRECTION = "X-O2O-ROTATE-DIRECTION";
    public static final String ROTATE_DELAY = "X-O2O-ROTATE-DELAY";
    public static final String ROTATE_DURATION = "X-O2O-ROTATE-DURATION";

    /**
     * DefaultBenefitLoader adds the stored suspend time and interval, both in milliseconds, to get
     * the moment before which group requests are refused.
     */
    public static final String IS_SUSPEND_TIME = "X-O2O-SUSPEND-TIME";
    public static final String IS_SUSPEND_INTERVAL = "X-O2O-SUSPEND-INTERVAL";

    public static final String DEFAULT_ROLLING_DIRECTION = "LEFT";
    public static final int DEFAULT_ROLLING_DELAY = 3000;
    public static final int DEFAULT_ROLLING_DURATION = 500;
}
