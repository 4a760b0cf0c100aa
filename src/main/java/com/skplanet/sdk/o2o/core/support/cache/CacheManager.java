package com.skplanet.sdk.o2o.core.support.cache;

import android.graphics.Bitmap;

import com.skplanet.sdk.o2o.core.model.BenefitInventoryGroup;

/**
 * Cache contract with two stores: bitmaps keyed by URL and benefit groups keyed by groupId. write
 * is overloaded on the value type.
 */
public interface CacheManager {

    Bitmap readBitmap(String url);

    void write(String url, Bitmap bitmap);

    BenefitInventoryGroup readGroup(String groupId);

    void write(String groupId, BenefitInventoryGroup group);
}
