/*
 * Value object for one benefit, built from a JSON object with four string fields. optString yields
 * an empty string for a missing key, so no field is null. Equality compares all four fields, and
 * equal benefits also hash the same.
 */
package com.skplanet.sdk.o2o.core.model;

import org.json.JSONObject;

/**
 * 이미지와 액션 URL 을 가진 Benefit.
 */
public class Benefit {

    private final String name;
    private final String merchantName;
    private final String imageUrl;
    private final String actionUrl;

    public Benefit(JSONObject json) {
        this.name = json.optString("name");
        this.merchantName = json.optString("merchantName");
        this.imageUrl = json.optString("imageUrl");
        this.actionUrl = json.optString("actionUrl");
    }

    public String getName() {
        return name;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Benefit)) {
            return false;
        }
        Benefit other = (Benefit) o;
        return name.equals(other.name) && merchantName.equals(other.merchantName)
                && imageUrl.equals(other.imageUrl) && actionUrl.equals(other.actionUrl);
    }

    @Override
    public int hashCode() {
        // Hashes the concatenated fields, so name "ab" with merchant "c" and name "a" with
        // merchant "bc" share a hash; equals() still tells them apart.
        return (name + merchantName + imageUrl + actionUrl).hashCode();
    }

    @Override
    public String toString() {
        // The image URL is left out of the text form.
        return "Benefit{name=" + name + ", merchantName=" + merchantName + ", actionUrl=" + actionUrl + "}";
    }
}
