/*
 * Wraps an HTTP status code and a parsed JSON body and answers every question by key lookup on
 * that body: the top-level "code" and "error" fields give the error code and message, and a nested
 * "properties" object carries server-pushed settings. The opt lookups return an empty string or
 * null for absent keys instead of throwing.
 */
package com.skplanet.sdk.o2o.core.support.delivery;

import com.skplanet.sdk.o2o.core.support.LogUtil;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class DefaultDeliveryResponse implements DeliveryResponse {

    private static final String RESPONSE_PROPERTIES_KEY = "properties";
    private static final String RESPONSE_ERROR_CODE_KEY = "code";
    private static final String RESPONSE_ERROR_MESSAGE_KEY = "error";
    private static final String RESPONSE_ERROR_BINDINGRESULT_KEY = "bindingResult";

    private final int httpStatusCode;
    private final JSONObject data;

    public DefaultDeliveryResponse(int httpStatusCode, JSONObject data) {
        this.httpStatusCode = httpStatusCode;
        this.data = data;
    }

    @Override
    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    @Override
    public String getErrorCode() {
        return data.optString(RESPONSE_ERROR_CODE_KEY);
    }

    @Override
    public String getErrorMessage() {
        return data.optString(RESPONSE_ERROR_MESSAGE_KEY);
    }

    @Override
    public String getErrorBindingResult() {
        return data.optString(RESPONSE_ERROR_BINDINGRESULT_KEY);
    }

    @Override
    public JSONObject getData() {
        return data;
    }

    @Override
    public JSONObject getProperties() {
        return data.optJSONObject(RESPONSE_PROPERTIES_KEY);
    }

    @Override
    public boolean hasProperties() {
        // Both checks are needed because optJSONObject yields null when the key holds something
        // other than an object, so {"properties":"x"} gives false even though the key exists.
        return data.has(RESPONSE_PROPERTIES_KEY) && getProperties() != null;
    }

    @Override
    public boolean hasError() {
        // True when the body has both "code" and "error", or when the status is not 200 whatever
        // the body holds; a 200 body with only "code" counts as success. The whole body is logged
        // each time true is returned.
        if ((data.has(RESPONSE_ERROR_CODE_KEY) && data.has(RESPONSE_ERROR_MESSAGE_KEY))
                || httpStatusCode != HttpURLConnection.HTTP_OK) {
            LogUtil.e(data.toString());
            return true;
        }

        return false;
    }
}
