package com.skplanet.sdk.o2o.core.support.proximity;

import org.json.JSONObject;

public interface ProximityManager {

    /**
     * 마지막 위치 정보를 저장한다.
     */
    void update(JSONObject location);

    /**
     * 저장된 마지막 위치 정보. 없으면 null.
     */
    ProximityData read();
}
