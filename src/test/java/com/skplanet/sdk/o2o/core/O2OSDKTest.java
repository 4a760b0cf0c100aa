/*
 * Robolectric tests for the SDK's static entry point: settings persistence, logging gated by debug
 * mode, property validation, location storage through FileProximityManager, and WebView setup.
 * Each test begins after init with an app key, so the SDK already holds a context and a key.
 */
package com.skplanet.sdk.o2o.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.skplanet.sdk.o2o.core.duid.SyrupAdInterface;
import com.skplanet.sdk.o2o.core.support.LogUtil;
import com.skplanet.sdk.o2o.core.support.proximity.FileProximityManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class O2OSDKTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        O2OSDK.init(context, "demo-key");
    }

    @Test
    public void settingsAndMarketingAgreementAreKeptAcrossInstances() throws Exception {
        O2OSDK.setMarketingAgree(true);
        O2OSDK.allowAccessLocation();
        O2OSDK.disableCacheMode();

        assertTrue(O2OSDK.checkProperties());
        assertTrue(O2OSDK.getProperties().isAccessLocation());
        assertFalse(O2OSDK.getProperties().isCacheMode());

        // A fresh properties object bound to the same context must read back the marketing
        // agreement, which shows the value is saved with the context and not held only by the
        // SDK's instance.
        O2OProperties restarted = new O2OProperties();
        restarted.setApplicationContext(context);
        assertTrue(restarted.isMarketingAgree());
    }

    @Test
    public void debugModeGovernsDebugAndInfoLogs() {
        ShadowLog.clear();
        // With debug mode off, debug output is dropped but errors still log. After debug mode is
        // enabled, info output appears, so exactly the error entry and then the info entry must be
        // logged, in that order.
        O2OSDK.disableDebugMode();
        LogUtil.d("hidden");
        LogUtil.e("error");
        O2OSDK.enableDebugMode();
        LogUtil.i("shown");

        StringBuilder logged = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("O2OSDK")) {
            // init() 의 토큰 요청이 다른 스레드에서 남기는 로그는 세지 않는다.
            if (item.msg.matches("hidden|error|shown")) {
                logged.append(item.type).append(item.msg).append(';');
            }
        }
        // Log.ERROR and Log.INFO are numeric priorities, so the expected string joins the priority
        // and the message of each entry.
        assertEquals(Log.ERROR + "error;" + Log.INFO + "shown;", logged.toString());
        // Debug mode is global SDK state, so the test turns it off again for the tests that
        // follow.
        O2OSDK.disableDebugMode();
    }

    @Test
    public void checkPropertiesFailsWithoutAppKeyOrContext() {
        // Init without an app key must leave the SDK's properties invalid. Properties that have a
        // key but no context must also fail validation.
        O2OSDK.init(context);
        assertFalse(O2OSDK.checkProperties());

        O2OProperties properties = new O2OProperties();
        properties.setAppKey("demo-key");
        assertFalse(properties.validate());
    }

    @Test
    public void lastLocationIsReadBackByNewManager() throws Exception {
        O2OSDK.updateLocation(new JSONObject("{\"latitude\":37.56,\"longitude\":126.97}"));

        // The SDK and a newly created FileProximityManager read back the same location, so it is
        // stored in a file rather than only in memory.
        assertEquals(126.97, O2OSDK.readLastLocation().getLocation().getDouble("longitude"), 0);
        assertEquals(37.56, new FileProximityManager(context).read().getLocation().getDouble("latitude"), 0);
    }

    @Test
    public void missingOrBrokenLocationFileReadsAsNull() throws Exception {
        FileProximityManager manager = new FileProximityManager(context);
        assertNull(manager.read());

        // A file whose text is not valid JSON must read as null, like a missing file, instead of
        // throwing.
        java.nio.file.Files.write(new java.io.File(context.getFilesDir(), "X-O2O-PROXIMITY").toPath(), "{broken".getBytes("UTF-8"));
        assertNull(manager.read());
    }

    @Test
    public void webViewSettingEnablesScriptStorageAndDeviceInterface() {
        WebView webView = O2OSDK.o2oWebViewSetting(context, new WebView(context));

        WebSettings settings = webView.getSettings();
        // These settings let the loaded page run scripts, open windows and use DOM storage. The
        // bridge object is exposed to page scripts under the name SyrupAdInterface.
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getJavaScriptCanOpenWindowsAutomatically());
        assertTrue(settings.getDomStorageEnabled());
        assertEquals("UTF-8", settings.getDefaultTextEncodingName());
        assertTrue(shadowOf(webView).getJavascriptInterface("SyrupAdInterface") instanceof SyrupAdInterface);
        assertNotNull(shadowOf(webView).getWebChromeClient());
    }
}
