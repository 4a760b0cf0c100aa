/*
 * Returns the device's Settings.Secure ANDROID_ID, read through the SDK's application context.
 * @JavascriptInterface lets pages call getDeviceId once this object is added to a WebView.
 */
package com.skplanet.sdk.o2o.core.duid;

import android.provider.Settings;
import android.webkit.JavascriptInterface;

import com.skplanet.sdk.o2o.core.O2OSDK;

/**
 * 기기 식별자(SAID). 웹 페이지에서도 자바스크립트 인터페이스로 호출한다.
 */
public class SyrupAdInterface {

    @JavascriptInterface
    public String getDeviceId() {
        return Settings.Secure.getString(O2OSDK.getProperties().getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
