/*
 * In-memory cache shared by the whole process. A single instance holds two HashMaps, and every
 * read, write and clear is synchronized on that instance. Entries leave only through clear(), and
 * a missing key reads as null.
 */
package com.skplanet.sdk.o2o.core.support.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.skplanet.sdk.o2o.core.model.BenefitInventoryGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * 이미지와 BenefitInventoryGroup 을 메모리에 보관한다.
 */
public class DefaultCacheManager implements CacheManager {

    private static final DefaultCacheManager INSTANCE = new DefaultCacheManager();

    private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
    private final Map<String, BenefitInventoryGroup> groups = new HashMap<String, BenefitInventoryGroup>();

    /**
     * The context argument is unused, and every call returns the same instance.
     */
    public static DefaultCacheManager getInstance(Context context) {
        return INSTANCE;
    }

    @Override
    public synchronized Bitmap readBitmap(String url) {
        return bitmaps.get(url);
    }

    @Override
    public synchronized void write(String url, Bitmap bitmap) {
        bitmaps.put(url, bitmap);
    }

    @Override
    public synchronized BenefitInventoryGroup readGroup(String groupId) {
        return groups.get(groupId);
    }

    @Override
    public synchronized void write(String groupId, BenefitInventoryGroup group) {
        groups.put(groupId, group);
    }

    public synchronized void clear() {
        bitmaps.clear();
        groups.clear();
    }
}
