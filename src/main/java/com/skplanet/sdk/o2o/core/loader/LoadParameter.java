package com.skplanet.sdk.o2o.core.loader;

import java.util.Map;

/**
 * Pairs the group to request with optional extra query parameters. extraParams may be null, which
 * DefaultBenefitLoader treats as none; the map is kept as given.
 */
public class LoadParameter {

    private final String groupId;
    private final Map<String, String> extraParams;

    public LoadParameter(String groupId, Map<String, String> extraParams) {
        this.groupId = groupId;
        this.extraParams = extraParams;
    }

    public String getGroupId() {
        return groupId;
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }
}
