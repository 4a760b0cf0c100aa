/*
 * Reads a reply body as plain UTF-8 text instead of JSON and stores it under the key "token" in a
 * new JSON object, paired with the response code. Stream selection and line joining work the same
 * way as in DefaultDeliveryResponseExtractor, but an empty body is accepted.
 */
package com.skplanet.sdk.o2o.core.support.delivery;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class TokenDeliveryResponseExtractor implements DeliveryResponseExtractor {

    @Override
    public DeliveryResponse extractData(HttpURLConnection httpURLConnection) throws ExtractFailException {
        if (httpURLConnection == null)
            return null;

        try {
            InputStream responseBody = null;

            // A non-200 reply is read from the error stream, and that text is still stored as the
            // token value.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                responseBody = httpURLConnection.getInputStream();
            } else {
                responseBody = httpURLConnection.getErrorStream();
            }

            // 본문이 없는 오류 응답은 빈 본문으로 읽는다.
            if (responseBody == null)
                responseBody = new ByteArrayInputStream(new byte[0]);

            BufferedReader reader = null;

            try {
                reader = new BufferedReader(new InputStreamReader(responseBody, "UTF-8"));
                StringBuilder builder = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }

                String responseText = builder.toString();

                // The built object holds only "token", so getErrorCode and getErrorMessage return
                // "" and hasError depends on the status alone; an empty body gives {"token":""}.
                return new DefaultDeliveryResponse(httpURLConnection.getResponseCode(), new JSONObject().put("token", responseText));

            } finally {
                reader.close();
            }

        } catch (Throwable e) {
            throw new ExtractFailException(e);
        }
    }

    static final public DeliveryResponseExtractor TOKEN_EXTRACTOR = new TokenDeliveryResponseExtractor();
}
