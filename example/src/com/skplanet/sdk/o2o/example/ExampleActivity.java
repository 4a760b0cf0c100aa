/*
 * Starts the SDK and shows benefits in two ways. It initializes the SDK with the application
 * context, inflates the layout and asks the layout's O2OBenefitView to load itself. It also builds
 * a DefaultBenefitLoader from the shared properties, the serial server executor, a delivery
 * communicator and the shared cache, and fetches the "CHRISTMAS_AR" group with it. The listener
 * puts that group into the ListView through an O2OBenefitAdapter, or logs the failure.
 */
package com.skplanet.sdk.o2o.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.skplanet.sdk.o2o.core.O2OProperties;
import com.skplanet.sdk.o2o.core.O2OSDK;
import com.skplanet.sdk.o2o.core.loader.DefaultBenefitLoader;
import com.skplanet.sdk.o2o.core.loader.LoadListener;
import com.skplanet.sdk.o2o.core.loader.LoadParameter;
import com.skplanet.sdk.o2o.core.model.BenefitInventoryGroup;
import com.skplanet.sdk.o2o.core.support.LogUtil;
import com.skplanet.sdk.o2o.core.support.SDKException;
import com.skplanet.sdk.o2o.core.support.cache.DefaultCacheManager;
import com.skplanet.sdk.o2o.core.support.concurrent.SDKExecutors;
import com.skplanet.sdk.o2o.core.support.delivery.DefaultDeliveryResponseExtractor;
import com.skplanet.sdk.o2o.core.support.delivery.DeliveryCommunicator;
import com.skplanet.sdk.o2o.service.view.O2OBenefitAdapter;
import com.skplanet.sdk.o2o.service.view.O2OBenefitView;

/**
 * SDK 를 넣은 앱의 예: 레이아웃의 O2OBenefitView 를 load() 하고,
 * DefaultBenefitLoader 로 가져온 그룹을 O2OBenefitAdapter 로 ListView 에 보여준다.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before getProperties() below, because the loader is built from those properties.
        O2OSDK.init(getApplicationContext(), "demo-key");
        setContentView(R.layout.example_activity);

        ((O2OBenefitView) findViewById(R.id.benefit_view)).load();

        // Declared final so the anonymous listener can reach it when the result arrives.
        final ListView listView = (ListView) findViewById(R.id.benefit_list);
        O2OProperties properties = O2OSDK.getProperties();
        // Extra parameters are null, so the request carries only groupId, said and, if allowed,
        // location. In cache mode a group already cached under the same id is returned at once,
        // without a request.
        new DefaultBenefitLoader(properties, SDKExecutors.serverProcessing(),
                new DeliveryCommunicator(properties, DefaultDeliveryResponseExtractor.EXTRACTOR),
                DefaultCacheManager.getInstance(this))
                .load(new LoadParameter("CHRISTMAS_AR", null), new LoadListener() {
                    @Override
                    public void onSuccess(BenefitInventoryGroup group) {
                        // Both the cache path and the task callback run on the main thread here,
                        // so the adapter can be set directly.
                        listView.setAdapter(new O2OBenefitAdapter(listView, group));
                    }

                    @Override
                    public void onFailure(SDKException e) {
                        // The failure is only logged, and the list keeps no adapter.
                        LogUtil.e("Benefit 그룹을 가져오지 못했습니다. " + e);
                    }
                });
    }
}
