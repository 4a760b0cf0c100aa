/*
 * Supplies the method, path, extra headers and query parameters DeliveryCommunicator uses to build
 * a request.
 */
package com.skplanet.sdk.o2o.core.support.delivery;

import java.util.Map;

public interface DeliveryRequest {

    public String getMethod();

    public String getPath();

    public Map<String, String> getExtraHeaderMap();

    public Map<String, String> getParameterMap();
}
