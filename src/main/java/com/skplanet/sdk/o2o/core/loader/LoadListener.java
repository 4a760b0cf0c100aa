package com.skplanet.sdk.o2o.core.loader;

import com.skplanet.sdk.o2o.core.model.BenefitInventoryGroup;
import com.skplanet.sdk.o2o.core.support.SDKException;

/**
 * Receives the outcome of a load or refresh: either the parsed group or an SDKException describing
 * the failure.
 */
public interface LoadListener {

    void onSuccess(BenefitInventoryGroup group);

    void onFailure(SDKException e);
}
