/*
 * Turns an opened HttpURLConnection into a DeliveryResponse; ExtractFailException is unchecked, so
 * read or parse failures reach callers as runtime exceptions.
 */
package com.skplanet.sdk.o2o.core.support.delivery;

import java.net.HttpURLConnection;

public interface DeliveryResponseExtractor {

    public DeliveryResponse extractData(HttpURLConnection httpURLConnection) throws ExtractFailException;

    static class ExtractFailException extends RuntimeException {
        public ExtractFailException(String detailMessage) {
            super(detailMessage);
        }

        public ExtractFailException(Throwable throwable) {
            super(throwable);
        }
    }
}
