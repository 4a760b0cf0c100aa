/*
 * Fetches the image of each benefit in an inventory. Cached bitmaps are served at once and the
 * rest are downloaded on the executor. Each benefit gets its own listener callback: synchronously
 * on a cache hit, asynchronously after a download otherwise. Callbacks can therefore arrive in any
 * order, and some arrive before load returns.
 */
package com.skplanet.sdk.o2o.service.view.support;

import android.graphics.Bitmap;

import com.skplanet.sdk.o2o.core.model.Benefit;
import com.skplanet.sdk.o2o.core.model.BenefitInventory;
import com.skplanet.sdk.o2o.core.support.ImageLoadOperation;
import com.skplanet.sdk.o2o.core.support.cache.CacheManager;
import com.skplanet.sdk.o2o.core.support.concurrent.ListenableFutureCallback;
import com.skplanet.sdk.o2o.core.support.concurrent.ListenableFutureTaskExecutor;

public class BenefitImageLoader {
    private ListenableFutureTaskExecutor executor;
    private CacheManager cacheManager;

    public BenefitImageLoader(ListenableFutureTaskExecutor executor, CacheManager cacheManager) {
        this.executor = executor;
        this.cacheManager = cacheManager;
    }

    public void load(BenefitInventory benefitInventory, final BenefitImageLoadListener loadListener) {
        // A null inventory, a null list or an empty list produces no callbacks at all.
        if(isNullOrEmpty(benefitInventory)) return;

        for (final Benefit benefit : benefitInventory.getBenefits()) {
            // Bitmaps are cached under the benefit's image URL, so benefits that share a URL share
            // one entry.
            Bitmap cachedBitmap = cacheManager.readBitmap(benefit.getImageUrl());
            if (cachedBitmap == null) {
                executor.submitListenable(new ImageLoadOperation(benefit.getImageUrl()))
                        .addCallback(new ListenableFutureCallback<Bitmap>() {
                            @Override
                            public void onSuccess(Bitmap result) {
                                // Writing to the cache before notifying the listener lets a later
                                // load of the same URL skip the download.
                                cacheManager.write(benefit.getImageUrl(), result);
                                loadListener.onSuccess(benefit, result);
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                // Failures are not cached, so the next load tries the download
                                // again.
                                loadListener.onFailure(benefit, throwable);
                            }
                        });
            } else {
                loadListener.onSuccess(benefit, cachedBitmap);
            }
        }
    }

    private boolean isNullOrEmpty(BenefitInventory benefitInventory) {
        return (benefitInventory == null || benefitInventory.getBenefits() == null || benefitInventory.getBenefits().size() == 0);
    }
}
