/*
 * Wraps a location JSON object. DefaultBenefitLoader sends its toString() as the "location"
 * parameter.
 */
package com.skplanet.sdk.o2o.core.support.proximity;

import org.json.JSONObject;

/**
 * 앱이 전달한 위치 정보(JSON).
 */
public class ProximityData {

    private final JSONObject location;

    public ProximityData(JSONObject location) {
        this.location = location;
    }

    public JSONObject getLocation() {
        return location;
    }
}
