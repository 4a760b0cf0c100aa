/*
 * Immutable GET request made of a path and query parameters, with a null extra-header map. The
 * parameter map is stored and returned as given, so later changes to it show in the request.
 */
package com.skplanet.sdk.o2o.core.support.delivery;

import java.util.Map;

/**
 * 파라메터를 가진 GET 요청.
 */
public class DefaultDeliveryRequest implements DeliveryRequest {

    private final String path;
    private final Map<String, String> parameterMap;

    public DefaultDeliveryRequest(String path, Map<String, String> parameterMap) {
        this.path = path;
        this.parameterMap = parameterMap;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public Map<String, String> getExtraHeaderMap() {
        return null;
    }

    @Override
    public Map<String, String> getParameterMap() {
        return parameterMap;
    }
}
