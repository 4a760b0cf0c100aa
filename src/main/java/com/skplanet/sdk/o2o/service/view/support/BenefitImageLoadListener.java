/*
 * Lets BenefitImageLoader report, for each benefit, either the loaded bitmap or the error that
 * stopped it.
 */
package com.skplanet.sdk.o2o.service.view.support;

import android.graphics.Bitmap;

import com.skplanet.sdk.o2o.core.model.Benefit;

public interface BenefitImageLoadListener {
    void onSuccess(Benefit benefit, Bitmap bitmap);
    void onFailure(Benefit benefit, Throwable e);
}
