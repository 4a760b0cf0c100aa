package com.skplanet.sdk.o2o.service.client;

/**
 * Benefit 화면이 서버와 주고받을 때 쓰는 클라이언트.
 */
public interface O2OClient {
}
