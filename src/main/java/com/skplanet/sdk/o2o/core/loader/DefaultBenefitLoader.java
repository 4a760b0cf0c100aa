/*
 * Loads a benefit group. load() answers from the cache in cache mode when a group is stored under
 * the groupId; otherwise it falls through to refresh(), which runs a task on the given executor.
 * The task checks the stored suspend window and builds the query from the extra params plus
 * groupId, said and optionally the last location. It then parses the response data into a
 * BenefitInventoryGroup and writes it to the cache before returning it. The result reaches the
 * LoadListener through ListenableFutureTask callbacks posted to the main looper.
 */
package com.skplanet.sdk.o2o.core.loader;

import android.content.Context;
import android.content.SharedPreferences;

import com.skplanet.sdk.o2o.core.O2OProperties;
import com.skplanet.sdk.o2o.core.O2OSDK;
import com.skplanet.sdk.o2o.core.model.BenefitInventoryGroup;
import com.skplanet.sdk.o2o.core.support.CommonsO2OSDK;
import com.skplanet.sdk.o2o.core.support.SDKException;
import com.skplanet.sdk.o2o.core.support.cache.CacheManager;
import com.skplanet.sdk.o2o.core.support.concurrent.ListenableFutureCallback;
import com.skplanet.sdk.o2o.core.support.concurrent.ListenableFutureTaskExecutor;
import com.skplanet.sdk.o2o.core.support.delivery.DefaultDeliveryRequest;
import com.skplanet.sdk.o2o.core.support.delivery.DeliveryCommunicator;
import com.skplanet.sdk.o2o.core.support.proximity.ProximityData;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * groupId 로 BenefitInventoryGroup 을 서버에서 가져와 캐시에 보관한다.
 * 서버가 중지(suspend)를 알린 경우 그 간격이 지날 때까지 요청하지 않는다.
 */
public class DefaultBenefitLoader implements BenefitLoader {

    private final O2OProperties properties;
    private final ListenableFutureTaskExecutor executor;
    private final DeliveryCommunicator communicator;
    private final CacheManager cacheManager;

    public DefaultBenefitLoader(O2OProperties properties, ListenableFutureTaskExecutor executor,
                                DeliveryCommunicator communicator, CacheManager cacheManager) {
        this.properties = properties;
        this.executor = executor;
        this.communicator = communicator;
        this.cacheManager = cacheManager;
    }

    @Override
    public void load(LoadParameter parameter, LoadListener listener) {
        // A cache hit calls onSuccess synchronously on the caller's thread. A miss, or a loader
        // not in cache mode, delivers the result later on the main thread.
        if (properties.isCacheMode()) {
            BenefitInventoryGroup group = cacheManager.readGroup(parameter.getGroupId());
            if (group != null) {
                listener.onSuccess(group);
                return;
            }
        }
        refresh(parameter, listener);
    }

    @Override
    public void refresh(final LoadParameter parameter, final LoadListener listener) {
        executor.submitListenable(new Callable<BenefitInventoryGroup>() {
            @Override
            public BenefitInventoryGroup call() throws Exception {
                // This runs inside the task, so an active suspend reaches the listener's onFailure
                // instead of being thrown to the caller of refresh.
                checkSuspend();
                Map<String, String> parameters = new HashMap<String, String>();
                // Extra params are copied first so the fixed keys put afterwards win. For example,
                // an extra "groupId" entry is overwritten by the parameter's own groupId.
                if (parameter.getExtraParams() != null) {
                    parameters.putAll(parameter.getExtraParams());
                }
                parameters.put("groupId", parameter.getGroupId());
                parameters.put("said", properties.getSaid());
                // Location is sent only when access is allowed and a last location is stored. The
                // value is the location's JSON text.
                if (properties.isAccessLocation()) {
                    ProximityData location = O2OSDK.readLastLocation();
                    if (location != null) {
                        parameters.put("location", location.getLocation().toString());
                    }
                }
                BenefitInventoryGroup group = new BenefitInventoryGroup(
                        communicator.exchange(new DefaultDeliveryRequest("/benefit/group", parameters)).getData());
                // The group is cached only after a successful exchange and parse, so a failed
                // request leaves any earlier cached group in place.
                cacheManager.write(parameter.getGroupId(), group);
                return group;
            }
        }).addCallback(new ListenableFutureCallback<BenefitInventoryGroup>() {
            @Override
            public void onSuccess(BenefitInventoryGroup group) {
                listener.onSuccess(group);
            }

            @Override
            public void onFailure(Throwable t) {
                // SDK exceptions pass through unchanged. Anything else, such as a JSONException
                // from parsing, is wrapped with code 1007.
                listener.onFailure(t instanceof SDKException ? (SDKException) t : new BenefitLoadFailureException(t));
            }
        });
    }

    private void checkSuspend() {
        SharedPreferences preferences = properties.getApplicationContext().getSharedPreferences("X-O2O-PROP", Context.MODE_PRIVATE);
        // The resume time is the stored suspend start plus its interval. When neither key is
        // stored, both default to 0 and the check passes. For example, start 1000 and interval
        // 60000 refuse requests until the clock reaches 61000 ms.
        long resumeTime = preferences.getLong(CommonsO2OSDK.IS_SUSPEND_TIME, 0) + preferences.getLong(CommonsO2OSDK.IS_SUSPEND_INTERVAL, 0);
        if (System.currentTimeMillis() < resumeTime) {
            throw new DeliveryCommunicator.DeliverySuspendException("DuidSuspendException until " + resumeTime);
        }
    }
}
