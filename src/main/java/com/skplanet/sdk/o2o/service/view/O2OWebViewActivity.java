/*
 * Shows the link passed in the "url" intent extra as the whole screen, in a WebView that
 * O2OSDK.o2oWebViewSetting prepares before the page loads.
 */
package com.skplanet.sdk.o2o.service.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.skplanet.sdk.o2o.core.O2OSDK;

/**
 * Benefit 의 ActionUrl(extra "url")을 O2O 설정이 적용된 WebView 로 보여준다.
 */
public class O2OWebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = O2OSDK.o2oWebViewSetting(this, new WebView(this));
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
