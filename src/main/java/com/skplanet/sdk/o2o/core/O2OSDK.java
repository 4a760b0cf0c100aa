/*
 * Serves as the static entry point of the SDK, and every call routes through one eagerly created
 * instance that owns an O2OProperties. init must run first. It sets the mode, context and appKey
 * in that order, then creates the file-based proximity manager, records the device id as SAID, and
 * generates a token. The remaining static methods read or change those properties or go to the
 * proximity manager. o2oWebViewSetting configures a caller's WebView for SDK pages, adding the JS
 * interface, native alert dialogs and storage settings.
 */
package com.skplanet.sdk.o2o.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.skplanet.sdk.o2o.core.duid.SyrupAdInterface;
import com.skplanet.sdk.o2o.core.support.LogUtil;
import com.skplanet.sdk.o2o.core.support.proximity.FileProximityManager;
import com.skplanet.sdk.o2o.core.support.proximity.ProximityData;
import com.skplanet.sdk.o2o.core.support.proximity.ProximityManager;
import com.skplanet.sdk.o2o.core.support.token.SharedPreferenceTokenManager;
import com.skplanet.sdk.o2o.core.support.token.TokenManager;

import java.io.File;

import org.json.JSONObject;

public class O2OSDK {

    /**
     * Created when the class loads, so getProperties never returns null, even before init.
     */
    final static private O2OSDK uniqueInstance = new O2OSDK();

    private O2OProperties o2oProperties = new O2OProperties();

    /**
     * * Proximity Manager.
     */
    private static ProximityManager proximityManager = null;

    // 모드
    static private MODE mode;

    public enum MODE {
        DEVELOP, PRODUCTION
    }

    public O2OProperties getO2OProperties() {
        return o2oProperties;
    }

    public static void init( Context context ) {
        // The one-argument form passes an empty appKey, which validate rejects, so checkProperties
        // returns false until an appKey is set.
        init( context, "", MODE.PRODUCTION );
    }

    public static void init( Context context, String appKey ) {
        init( context, appKey, MODE.PRODUCTION );
    }

    public static void init( Context context, String appKey, MODE mode ) {
        // The mode is static and read back through getMODE and O2OProperties.getMode; it stays
        // null until init runs.
        O2OSDK.mode = mode;
        // The context must be set before FileProximityManager is built and before any
        // preference-backed property is used, since both depend on it.
        getProperties().setApplicationContext( context );
        getProperties().setAppKey( appKey );

        proximityManager = new FileProximityManager( getProperties().getApplicationContext() );

        // SAID
        SyrupAdInterface said = new SyrupAdInterface();
        getProperties().setSaid( said.getDeviceId() );

        // 토큰 생성
        TokenManager tokenManager = SharedPreferenceTokenManager.getInstance( context );
        // The token is generated last, after the context and appKey are in place.
        tokenManager.generateToken();
    }

    public static boolean checkProperties() {
        // Returns false for a missing context or an empty appKey; a missing member id alone still
        // passes.
        if ( !uniqueInstance.getO2OProperties().validate() ) {
            LogUtil.e( "O2OSDK가 초기화되지 않았거나, 올바르지 않은 값으로 설정되었습니다." );
            return false;
        }
        return true;

    }

    public static O2OProperties getProperties() {
        return uniqueInstance.getO2OProperties();
    }

    public static String getAppKey() {
        return getProperties().getAppKey();
    }

    public static String getAccessToken() {
        return getProperties().getAccessToken();
    }

    public static void setMemberId( String memberId ) {
        getProperties().setMemberId( memberId );
    }

    public static int getTimeout() {
        return getProperties().getTimeout();
    }

    public static void allowAccessLocation() {
        getProperties().setAccessLocation( true );
    }

    public static void forbidAccessLocation() {
        getProperties().setAccessLocation( false );
    }

    public static void enableCacheMode() {
        getProperties().setCacheMode( true );
    }

    public static void disableCacheMode() {
        getProperties().setCacheMode( false );
    }

    public static void enableDebugMode() {
        getProperties().setDebug( true );
    }

    public static void disableDebugMode() {
        getProperties().setDebug( false );
    }

    public static void updateLocation( JSONObject objJson ) {
        // proximityManager is null until init runs, so this method and readLastLocation require
        // init first.
        proximityManager.update( objJson );
    }

    public static void setMarketingAgree( boolean marketingAgree ) {
        getProperties().setMarketingAgree( marketingAgree );
    }

    public static boolean isMarketingAgree() {
        return getProperties().isMarketingAgree();
    }

    public static MODE getMODE() {
        return mode;
    }

    public static ProximityData readLastLocation(){
        return proximityManager.read();
    }

    /**
     * * <b>SKPlanet O2O </b>에서 제공하는 WebView Setting 입니다.
     * @param webView - o2o 셋팅을 추가할 WebView
     * @return 셋팅이 적용된 WebView
     */
    public static WebView o2oWebViewSetting( final Context context, WebView webView ) {

        // SDK 자바스크립트 인터페이스 등록 (JELLY_BEAN_MR1 미만은 페이지가 리플렉션으로 자바 코드를 부를 수 있어 등록하지 않는다)
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
            // Page scripts reach the interface under the name "SyrupAdInterface".
            webView.addJavascriptInterface( new SyrupAdInterface(), "SyrupAdInterface" );
        }
        // alert dialog 지원
        webView.setWebChromeClient( new WebChromeClient() {
            @Override
            public boolean onJsAlert( WebView view, String url, String message, final JsResult result ) {
                // Without this override the page's alert would not appear as a native dialog.
                // Because the dialog is not cancelable, OK is the only way to call result.confirm
                // and resume the page's script.
                new AlertDialog.Builder( context ).setMessage( message ).setPositiveButton( android.R.string.ok, new AlertDialog.OnClickListener() {
                    public void onClick( DialogInterface dialog, int which) {
                        result.confirm();
                    }
                } ).setCancelable( false ).show();

                // Returning true tells the WebView the alert was handled here, so it shows no
                // default dialog.
                return true;
            }
        } );

        // 웹뷰 설정
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled( true ); // JS 활성화
        settings.setJavaScriptCanOpenWindowsAutomatically( true );
        settings.setDomStorageEnabled( true ); // Enable HTML5 Local Storage API
        settings.setCacheMode( WebSettings.LOAD_DEFAULT ); // Default Caching Mechanism

        // HTML5 Web Storage(Local Storage) 저장공간 지정
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ) {
            // Before KITKAT, web storage needs an explicit database path; this one sits in the
            // app's database directory under "X-O2OSDK-WEB".
            File f = context.getDatabasePath( "X-O2OSDK-WEB" );
            settings.setDatabasePath( f.getPath() );
        }

        settings.setDefaultTextEncodingName("UTF-8");

        // The same WebView that was passed in is returned, now configured in place.
        return webView;
    }

}
