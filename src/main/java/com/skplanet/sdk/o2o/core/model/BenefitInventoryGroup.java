/*
 * Parses a group response. "groupId" and "inventories" are required, and a missing one throws
 * JSONException. Inventories are parsed in array order, so one malformed inventory aborts the
 * whole group. getInventories returns the internal list.
 */
package com.skplanet.sdk.o2o.core.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 서버가 groupId 로 내려주는 인벤토리 묶음.
 */
public class BenefitInventoryGroup {

    private final String groupId;
    private final List<BenefitInventory> inventories = new ArrayList<BenefitInventory>();

    public BenefitInventoryGroup(JSONObject json) throws JSONException {
        this.groupId = json.getString("groupId");
        JSONArray array = json.getJSONArray("inventories");
        for (int i = 0; i < array.length(); i++) {
            inventories.add(new BenefitInventory(array.getJSONObject(i)));
        }
    }

    public String getGroupId() {
        return groupId;
    }

    public List<BenefitInventory> getInventories() {
        return inventories;
    }
}
