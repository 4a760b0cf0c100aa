/*
 * Sends GET requests to a backend and turns each reply into a checked DeliveryResponse. exchange
 * first requires network connectivity, builds the URL from a base address, the request path and
 * encoded query parameters, adds headers carrying the app key, access token and properties
 * timestamp, and hands the connection to the configured extractor. The reply then passes three
 * steps in a fixed order: invalid-token replies clear the stored token, suspend and error replies
 * become exceptions, and on success any pushed properties are saved into the shared O2OProperties.
 * Failures surface as DeliveryCommunicationException subclasses with codes 503, 1004, 1005 and
 * 1006.
 */
package com.skplanet.sdk.o2o.core.support.delivery;

import com.skplanet.sdk.o2o.core.O2OProperties;
import com.skplanet.sdk.o2o.core.O2OSDK;
import com.skplanet.sdk.o2o.core.support.LogUtil;
import com.skplanet.sdk.o2o.core.support.NetworkManager;
import com.skplanet.sdk.o2o.core.support.SDKException;
import com.skplanet.sdk.o2o.core.support.token.SharedPreferenceTokenManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class DeliveryCommunicator {

    public static final String DEFAULT_CHARSET = "UTF-8";
    public static final String API_URL = "https://prod.backend.example";
    public static final String LOCAL_API_URL = "https://dev.backend.example";
    public static final String TEST_API_URL = "http://stage.backend.example";
    public static final String API_URL_PROPERTY = "o2o.api.url";

    private O2OProperties properties;
    private DeliveryResponseExtractor responseExtractor;

    public static final String DELIVERY_SUSPEND_CODE = "Error.DuidSuspendException";

    public DeliveryCommunicator(O2OProperties properties, DeliveryResponseExtractor responseExtractor) {
        this.properties = properties;
        this.responseExtractor = responseExtractor;
    }

    /**
     * The offline check sits outside the try, so callers get NetworkOfflineException (code 1006)
     * before any connection is opened.
     */
    public DeliveryResponse exchange(final DeliveryRequest request) {
        if (!NetworkManager.isOnline(properties.getApplicationContext())) {
            throw new NetworkOfflineException();
        }

        HttpURLConnection urlConnection = null;
        try {
            // 요청할 URL 객체 생성
            urlConnection = (HttpURLConnection) buildURL(request).openConnection();

            // 요청할 HTTP 메소드와 필요한 헤더를 지정합니다.
            urlConnection.setRequestMethod(request.getMethod());
            urlConnection.setRequestProperty("Accept-Charset", DEFAULT_CHARSET);
            // Value has the form "application_key=K, access_token=T"; see constructXDelivery.
            urlConnection.setRequestProperty("X-Delivery", constructXDelivery());
            urlConnection.setRequestProperty("X-Delivery-Environment-Last-Modified", String.valueOf(properties.getLastModifiedTime()));

            Map<String, String> extraHeaderMap = request.getExtraHeaderMap();

            // Extra headers are applied after the defaults, so one with the same name as a default
            // header replaces it.
            if (extraHeaderMap != null && extraHeaderMap.size() > 0) {
                for (String key : extraHeaderMap.keySet()) {
                    urlConnection.setRequestProperty(key, extraHeaderMap.get(key));
                }
            }

            urlConnection.setConnectTimeout(properties.getTimeout());
            urlConnection.setReadTimeout(properties.getTimeout());

            LogUtil.d(urlConnection.toString());
            LogUtil.d("X-Delivery-Environment-Last-Modified : " + urlConnection.getRequestProperty("X-Delivery-Environment-Last-Modified"));

            urlConnection.connect();

            DeliveryResponse response = responseExtractor.extractData(urlConnection);

            // The token check runs before the error checks so the stored token is cleared even
            // when the same reply then throws, and properties are only saved after both checks
            // pass.
            checkValidAccessToken(response);
            checkDeliveryResponseException(response);
            updateProperties(response);

            return response;

        } catch (DeliveryCommunicationException e) {
            // suspend(503), 응답 오류(1005), URL 생성 오류(1004)는 그 형태와 코드 그대로 넘긴다.
            throw e;
        } catch (Throwable e) {
            // Anything else, such as an ExtractFailException, a JSONException from the token check
            // or an IOException from saving properties, is wrapped without a specific code of its
            // own.
            throw new DeliveryCommunicationException(e);

        } finally {
            // Runs on every path, including thrown exceptions, so each call releases its
            // connection.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Base address precedence: the o2o.api.url system property, then the develop URL in DEVELOP
     * mode, otherwise the production URL. Any failure here, including an unsupported method, is
     * rethrown as DeliveryApiUrlBuildException with code 1004.
     */
    public URL buildURL(final DeliveryRequest request) {
        try {

            StringBuilder builder = new StringBuilder();

            // 시스템 속성 o2o.api.url 이 있으면 그 주소(예: 스텁 백엔드)를 쓴다.
            if (System.getProperty(API_URL_PROPERTY) != null) {
                builder.append(System.getProperty(API_URL_PROPERTY));
            } else if(properties.getMode().equals(O2OSDK.MODE.DEVELOP)){
                builder.append(LOCAL_API_URL);
            }else {
                builder.append(API_URL);
            }

            if (request.getPath() != null && !"".equals(request.getPath())) {
                // A path "items" and "/items" both yield base + "/items"; a null or empty path
                // leaves the base alone.
                if(!request.getPath().startsWith("/")){
                    builder.append("/");
                }

                builder.append(request.getPath());
            }

            // Only GET is built; any other method throws here and ends up as a 1004 error.
            if("GET".equals(request.getMethod())) {

                builder.append("?");

                Map<String, String> parameter = request.getParameterMap();

                for (Map.Entry<String,String> entry : parameter.entrySet()) {
                    String key = entry.getKey();
                    String value = URLEncoder.encode(String.valueOf(entry.getValue()), DEFAULT_CHARSET);
                    builder.append(key).append("=").append(value).append("&");
                }

                // Drops the last character: with {a=1, b=x y} the text ends "?a=1&b=x+y&" and
                // loses the "&"; with an empty map only "?" was added, so it is the one removed.
                builder.deleteCharAt(builder.length() - 1);

            }else {
                throw new UnsupportedOperationException(String.format("지원하지 않은 메소드입니다. (method: %s)", request.getMethod()));
            }

            return new URL(builder.toString());

        } catch (Exception e) {
            throw new DeliveryApiUrlBuildException(e);
        }
    }

    /**
     * Checks suspension first, so a 503 suspend reply throws DeliverySuspendException rather than
     * the generic 1005 error even though hasError would also be true for it.
     */
    public void checkDeliveryResponseException(DeliveryResponse response) {
        checkDeliverySuspendException(response);

        if (response.hasError()) {
            int httpStatusCode = response.getHttpStatusCode();
            String code = response.getErrorCode();
            String message = response.getErrorMessage();

            // getErrorCode and getErrorMessage return "" for missing keys, so a non-200 reply with
            // a body lacking both fields gets the short message with only the status.
            if ("".equals(code) && "".equals(message)) {
                throw new DeliveryResponseException(String.format("Server Error (HTTP statusCode: %d)", httpStatusCode));
            } else {
                throw new DeliveryResponseException(String.format("Server Error (HTTP statusCode: %d, errorCode: %s, errorMessage: %s)", httpStatusCode, code, message));
            }
        }
    }

    /**
     * The IOException is not handled here; inside exchange it is wrapped as a
     * DeliveryCommunicationException.
     */
    public void updateProperties(DeliveryResponse response) throws IOException {
        //properties 갱신이 필요한 경우에만 호출
        if(response.hasProperties()) {
            properties.updateForServerPushProperties(response.getProperties());
        }else {
            LogUtil.i("No Properties Modified");
        }
    }

    protected void setProperties(O2OProperties properties) {
        this.properties = properties;
    }

    protected void setResponseExtractor(DeliveryResponseExtractor responseExtractor) {
        this.responseExtractor = responseExtractor;
    }

    /**
     * Suspension needs both status 503 and the error code Error.DuidSuspendException; a 503 with
     * any other code falls through to the ordinary error check. Properties sent with the suspend
     * reply are saved through updateForSuspend before throwing.
     */
    private void checkDeliverySuspendException(DeliveryResponse response) {
        if (response.getHttpStatusCode() == HttpURLConnection.HTTP_UNAVAILABLE && DELIVERY_SUSPEND_CODE.equals(response.getErrorCode())) {
            if (response.hasProperties()) {
                properties.updateForSuspend(response.getProperties());
            }
            throw new DeliverySuspendException("DuidSuspendException " + new Date().toString());
        }

    }

    /**
     * Looks for status.code inside the body; either token-not-found or token-expired clears every
     * value held by the shared token manager, and the reply is then processed as usual.
     */
    private void checkValidAccessToken(DeliveryResponse response) throws JSONException {
        if(response.getData().has("status") && (response.getData().getJSONObject("status").getString("code").equals("Error.AccessTokenNotFoundException")
                || response.getData().getJSONObject("status").getString("code").equals("Error.AccessTokenExpiredException"))){

            LogUtil.e("올바르지 않는 토큰을 초기화 합니다. { code : " + response.getData().getJSONObject("status").getString("code")
                    + ", message : " + response.getData().getJSONObject("status").optString("message") + " } ");

            SharedPreferenceTokenManager tokenManager = SharedPreferenceTokenManager.getInstance(properties.getApplicationContext());
            tokenManager.clear();
        }

    }

    /**
     * Uses the HTTP status value 503 as its code, matching the reply that triggers it.
     */
    public static class DeliverySuspendException extends DeliveryCommunicationException {

        public DeliverySuspendException(String message) {
            super(503, message);
        }

    }

    /**
     * Base type of every exception exchange rethrows unchanged; its subclasses fix the codes.
     */
    public static class DeliveryCommunicationException extends SDKException {

        public DeliveryCommunicationException(int code, String message) {
            super(code, message);
        }
        public DeliveryCommunicationException(int code, Throwable throwable) {
            super(code, throwable);
        }
        public DeliveryCommunicationException(Throwable throwable){
            super(throwable);
        }
    }

    public static class NetworkOfflineException extends DeliveryCommunicationException {

        public NetworkOfflineException(){
            super(1006, "네트워크 환경이 불안정합니다.");
        }
    }

    public static class DeliveryApiUrlBuildException extends DeliveryCommunicationException {

        public DeliveryApiUrlBuildException(Throwable throwable){
            super(1004, throwable);
        }
    }

    public static class DeliveryResponseException extends DeliveryCommunicationException {

        public DeliveryResponseException(String message){
            super(1005, message);
        }
    }

    /**
     * Builds the header from a HashMap's toString minus its outer braces, e.g. {application_key=K,
     * access_token=T} becomes "application_key=K, access_token=T". The pair order follows HashMap
     * iteration, and a null token appears as "access_token=null".
     */
    private String constructXDelivery(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("application_key", properties.getAppKey());
        params.put("access_token", properties.getAccessToken());

        String paramsToString = params.toString();
        return paramsToString.substring(1, paramsToString.length() - 1);
    }
}
