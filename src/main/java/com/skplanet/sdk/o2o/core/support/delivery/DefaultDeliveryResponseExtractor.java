/*
 * Reads the body of a connected HttpURLConnection as UTF-8 text and parses it as a JSON object,
 * pairing it with the response code in a DefaultDeliveryResponse. A 200 reply is read from the
 * input stream and any other status from the error stream, so server error bodies still reach
 * hasError and the error getters. Any failure, including an empty body or text that is not JSON,
 * leaves as an ExtractFailException.
 */
package com.skplanet.sdk.o2o.core.support.delivery;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class DefaultDeliveryResponseExtractor implements DeliveryResponseExtractor {

    @Override
    public DeliveryResponse extractData(HttpURLConnection httpURLConnection) throws ExtractFailException {
        if (httpURLConnection == null)
            return null;

        try {
            InputStream responseBody = null;

            // A non-200 reply makes getInputStream throw, so the error stream is the only place
            // its body can be read.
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

                // readLine strips line breaks, so lines are joined with nothing between them; this
                // is harmless for JSON but changes multi-line string content.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }

                String responseText = builder.toString();

                // This exception is caught by the outer catch and wrapped again, so callers see an
                // ExtractFailException whose cause is this one.
                if ("".equals(responseText))
                    throw new ExtractFailException("응답 데이터가 없습니다.");

                return new DefaultDeliveryResponse(httpURLConnection.getResponseCode(), new JSONObject(responseText));

            } finally {
                reader.close();
            }

        } catch (Throwable e) {
            throw new ExtractFailException(e);
        }
    }

    static final public DeliveryResponseExtractor EXTRACTOR = new DefaultDeliveryResponseExtractor();
}
