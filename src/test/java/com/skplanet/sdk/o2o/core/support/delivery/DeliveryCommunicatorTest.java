/*
 * Robolectric tests for how the delivery communicator builds request URLs and turns HTTP replies
 * into SDK exceptions. Setup starts the SDK in develop mode, which the first URL check depends on.
 * Error replies must become response exceptions with code 1005, and a suspend reply must store the
 * server's sleep interval in the "X-O2O-PROP" preferences.
 */
package com.skplanet.sdk.o2o.core.support.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.skplanet.sdk.o2o.core.O2OSDK;
import com.skplanet.sdk.o2o.core.support.CommonsO2OSDK;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeliveryCommunicatorTest {

    private DeliveryCommunicator communicator;

    @Before
    public void setUp() {
        O2OSDK.init(RuntimeEnvironment.getApplication(), "demo-key", O2OSDK.MODE.DEVELOP);
        communicator = new DeliveryCommunicator(O2OSDK.getProperties(), DefaultDeliveryResponseExtractor.EXTRACTOR);
    }

    @Test
    public void buildUrlPicksHostAddsSlashAndEncodesValues() {
        // Clearing the API URL system property lets the mode alone choose the host. The finally
        // block puts the old value back for other tests.
        String setting = System.clearProperty(DeliveryCommunicator.API_URL_PROPERTY);
        try {
            Map<String, String> parameters = new LinkedHashMap<String, String>();
            parameters.put("a", "1");
            parameters.put("b", "x y");
            // In develop mode the local host is used, a missing leading slash is added, and values
            // are form-encoded in insertion order, so "x y" becomes "x+y".
            assertEquals(DeliveryCommunicator.LOCAL_API_URL + "/benefit/group?a=1&b=x+y",
                    communicator.buildURL(new DefaultDeliveryRequest("benefit/group", parameters)).toString());
            // Re-running init without a mode switches the same communicator to API_URL and keeps
            // an existing leading slash.
            O2OSDK.init(RuntimeEnvironment.getApplication(), "demo-key");
            assertEquals(DeliveryCommunicator.API_URL + "/token",
                    communicator.buildURL(new DefaultDeliveryRequest("/token", Collections.<String, String>emptyMap())).toString());
        } finally {
            System.setProperty(DeliveryCommunicator.API_URL_PROPERTY, setting);
        }

        try {
            // A request that reports POST and has null parameters must fail URL building with code
            // 1004.
            communicator.buildURL(new DefaultDeliveryRequest("/token", null) {
                @Override
                public String getMethod() {
                    return "POST";
                }
            });
            fail();
        } catch (DeliveryCommunicator.DeliveryApiUrlBuildException e) {
            assertEquals(1004, e.getCode());
        }
    }

    @Test
    public void responseErrorsAndSuspendAreRecognised() throws Exception {
        // A non-success status alone counts as an error. A 200 reply whose body has code and error
        // fields is an error too, and both fields appear in the message.
        assertMessage("Server Error (HTTP statusCode: 500)", new DefaultDeliveryResponse(500, new JSONObject()));
        assertMessage("Server Error (HTTP statusCode: 200, errorCode: E, errorMessage: m)",
                new DefaultDeliveryResponse(200, new JSONObject("{\"code\":\"E\",\"error\":\"m\"}")));
        // A string value under "properties" does not count as having properties.
        assertFalse(new DefaultDeliveryResponse(200, new JSONObject("{\"properties\":\"x\"}")).hasProperties());

        try {
            // A 503 reply carrying the duid suspend code becomes a suspend exception with the HTTP
            // status as its code, and its sleepInterval of 1234 is stored as the suspend interval.
            communicator.checkDeliveryResponseException(new DefaultDeliveryResponse(503,
                    new JSONObject("{\"code\":\"Error.DuidSuspendException\",\"properties\":{\"sleepInterval\":1234}}")));
            fail();
        } catch (DeliveryCommunicator.DeliverySuspendException e) {
            assertEquals(503, e.getCode());
        }
        assertEquals(1234, RuntimeEnvironment.getApplication().getSharedPreferences("X-O2O-PROP", 0)
                .getLong(CommonsO2OSDK.IS_SUSPEND_INTERVAL, 0));
    }

    @Test
    public void bodylessErrorReplyKeepsItsStatus() throws Exception {
        // The stubbed connection reports 500 and has no body. The token extractor must still
        // produce a response that fails with the status in its message.
        HttpURLConnection connection = new HttpURLConnection(new URL("http://localhost/token")) {
            @Override
            public int getResponseCode() {
                return 500;
            }

            @Override
            public void connect() {
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }
        };
        assertMessage("Server Error (HTTP statusCode: 500)", TokenDeliveryResponseExtractor.TOKEN_EXTRACTOR.extractData(connection));
    }

    private void assertMessage(String message, DeliveryResponse response) {
        try {
            communicator.checkDeliveryResponseException(response);
            fail();
        } catch (DeliveryCommunicator.DeliveryResponseException e) {
            assertEquals(message, e.getMessage());
            assertEquals(1005, e.getCode());
        }
    }
}
