/*
 * Read-only view of a server reply: HTTP status, error fields, the raw JSON body and an optional
 * nested properties object.
 */
package com.skplanet.sdk.o2o.core.support.delivery;

import org.json.JSONObject;

public interface DeliveryResponse {

    public int getHttpStatusCode();

    public String getErrorCode();

    public String getErrorMessage();

    public String getErrorBindingResult();

    public JSONObject getData();

    public JSONObject getProperties();

    public boolean hasProperties();

    public boolean hasError();
}
