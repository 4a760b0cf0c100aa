/*
 * Parses one inventory from JSON. "id" and the "benefits" array are required, and getString or
 * getJSONArray throws JSONException when one is absent. "displayType" falls back to an empty
 * string. Benefits keep array order, and getBenefits returns the internal list itself.
 */
package com.skplanet.sdk.o2o.core.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 한 영역(인벤토리)에 노출될 Benefit 목록.
 */
public class BenefitInventory {

    private final String id;
    private final String displayType;
    private final List<Benefit> benefits = new ArrayList<Benefit>();

    public BenefitInventory(JSONObject json) throws JSONException {
        this.id = json.getString("id");
        this.displayType = json.optString("displayType");
        JSONArray array = json.getJSONArray("benefits");
        for (int i = 0; i < array.length(); i++) {
            benefits.add(new Benefit(array.getJSONObject(i)));
        }
    }

    public String getId() {
        return id;
    }

    public String getDisplayType() {
        return displayType;
    }

    public List<Benefit> getBenefits() {
        return benefits;
    }
}
