package com.skplanet.sdk.o2o.core.support;

/**
 * SDK 초기화 상태.
 */
public class InitStatus {
}
