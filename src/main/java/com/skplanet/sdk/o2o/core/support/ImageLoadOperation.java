/*
 * Callable that opens the URL and uses the SDK timeout for both connecting and reading. It decodes
 * the response stream into a Bitmap and closes the stream whether decoding succeeds or fails.
 */
package com.skplanet.sdk.o2o.core.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.skplanet.sdk.o2o.core.O2OSDK;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;

/**
 * URL 의 이미지를 내려받아 Bitmap 으로 만든다.
 */
public class ImageLoadOperation implements Callable<Bitmap> {

    private final String url;

    public ImageLoadOperation(String url) {
        this.url = url;
    }

    @Override
    public Bitmap call() throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(O2OSDK.getTimeout());
        connection.setReadTimeout(O2OSDK.getTimeout());
        InputStream in = connection.getInputStream();
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot decode. That null becomes an
            // IOException, so callers see a failure instead of a null bitmap.
            if (bitmap == null) {
                throw new IOException("이미지를 읽을 수 없습니다. (url: " + url + ")");
            }
            return bitmap;
        } finally {
            in.close();
        }
    }
}
