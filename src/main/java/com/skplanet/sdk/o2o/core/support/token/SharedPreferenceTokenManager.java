/*
 * Manages the access token. generateToken reuses a token stored in the "X-O2O-PROP" preferences or
 * requests one from "/token" with the said. userAuthenticateToken sends the memberId to
 * "/token/authenticate", then records the user hash id and marks the token authenticated. Both
 * requests go through exchange() on the single-thread server executor, so a later request starts
 * only after an earlier one has finished and its handler has updated O2OProperties. Results are
 * applied inside the background task; the main-thread callback only logs failures.
 */
package com.skplanet.sdk.o2o.core.support.token;

import android.content.Context;
import android.content.SharedPreferences;

import com.skplanet.sdk.o2o.core.O2OProperties;
import com.skplanet.sdk.o2o.core.O2OSDK;
import com.skplanet.sdk.o2o.core.support.LogUtil;
import com.skplanet.sdk.o2o.core.support.concurrent.ListenableFutureCallback;
import com.skplanet.sdk.o2o.core.support.concurrent.SDKExecutors;
import com.skplanet.sdk.o2o.core.support.delivery.DefaultDeliveryRequest;
import com.skplanet.sdk.o2o.core.support.delivery.DefaultDeliveryResponseExtractor;
import com.skplanet.sdk.o2o.core.support.delivery.DeliveryCommunicator;
import com.skplanet.sdk.o2o.core.support.delivery.DeliveryResponse;
import com.skplanet.sdk.o2o.core.support.delivery.DeliveryResponseExtractor;
import com.skplanet.sdk.o2o.core.support.delivery.TokenDeliveryResponseExtractor;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 서버에서 발급받은 액세스 토큰을 SharedPreferences 에 보관하고 O2OProperties 에 설정한다.
 * 서버 통신은 serverProcessing 에서 실행되고, 결과는 다음 요청보다 먼저 반영된다.
 */
public class SharedPreferenceTokenManager implements TokenManager {

    private static final String TOKEN_KEY = "X-O2O-ACCESS-TOKEN";

    /**
     * Singleton that is rebuilt whenever a different Context object is passed. Contexts are
     * compared by identity.
     */
    private static SharedPreferenceTokenManager instance;

    private final Context context;
    private final SharedPreferences sharedPreferences;

    private SharedPreferenceTokenManager(Context context) {
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences("X-O2O-PROP", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferenceTokenManager getInstance(Context context) {
        // For example, passing an Activity and then the application context creates a second
        // instance. Both instances read the same preferences file.
        if (instance == null || instance.context != context) {
            instance = new SharedPreferenceTokenManager(context);
        }
        return instance;
    }

    @Override
    public void generateToken() {
        // The empty default means no token is stored. Any non-empty value is reused without a
        // network request.
        String token = sharedPreferences.getString(TOKEN_KEY, "");
        if (!"".equals(token)) {
            O2OSDK.getProperties().setAccessToken(token);
            return;
        }

        exchange(TokenDeliveryResponseExtractor.TOKEN_EXTRACTOR, "/token",
                Collections.singletonMap("said", O2OSDK.getProperties().getSaid()), new ResponseHandler() {
            @Override
            public void handle(O2OProperties properties, DeliveryResponse response) {
                String newToken = response.getData().optString("token");
                // commit() writes synchronously on the background thread before the token is set
                // in properties. A response without "token" stores an empty string, which the next
                // generateToken treats as no token.
                sharedPreferences.edit().putString(TOKEN_KEY, newToken).commit();
                properties.setAccessToken(newToken);
            }
        });
    }

    @Override
    public void userAuthenticateToken() {
        exchange(DefaultDeliveryResponseExtractor.EXTRACTOR, "/token/authenticate",
                Collections.singletonMap("memberId", O2OSDK.getProperties().getMemberId()), new ResponseHandler() {
            @Override
            public void handle(O2OProperties properties, DeliveryResponse response) {
                // A missing userHashId becomes an empty string. The authenticated flag is set
                // whenever the exchange returns without throwing.
                properties.setUserHashId(response.getData().optString("userHashId"));
                properties.setIsTokenAuthenticate(true);
            }
        });
    }

    /**
     * 보관된 토큰을 지운다.
     */
    public void clear() {
        // Clears the stored token, the in-memory token and the authenticated flag, so the next
        // generateToken requests a new token.
        sharedPreferences.edit().remove(TOKEN_KEY).commit();
        O2OSDK.getProperties().setAccessToken("");
        O2OSDK.getProperties().setIsTokenAuthenticate(false);
    }

    private void exchange(final DeliveryResponseExtractor extractor, final String path,
                          final Map<String, String> parameters, final ResponseHandler handler) {
        SDKExecutors.serverProcessing().submitListenable(new Callable<DeliveryResponse>() {
            @Override
            public DeliveryResponse call() {
                // Properties are read when the task runs, not when it is submitted.
                O2OProperties properties = O2OSDK.getProperties();
                DeliveryResponse response = new DeliveryCommunicator(properties, extractor)
                        .exchange(new DefaultDeliveryRequest(path, parameters));
                // The handler runs before the task completes, so its update is visible to the next
                // task on the same executor. If exchange throws, the handler is skipped and the
                // failure is only logged.
                handler.handle(properties, response);
                return response;
            }
        }).addCallback(new ListenableFutureCallback<DeliveryResponse>() {
            // Nothing to do here, because the handler already applied the result.
            @Override
            public void onSuccess(DeliveryResponse result) {
            }

            @Override
            public void onFailure(Throwable t) {
                LogUtil.e(path + " 요청이 실패했습니다. " + t);
            }
        });
    }

    /**
     * Applies a response to the properties on the background thread.
     */
    private interface ResponseHandler {
        void handle(O2OProperties properties, DeliveryResponse response);
    }
}
