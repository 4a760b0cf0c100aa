/*
 * Stores the last location as JSON text in one file in the app's files directory; update
 * overwrites the file and read parses it back. Both methods are synchronized on the instance.
 * Failures are logged instead of thrown, and a missing or unreadable file reads as null.
 */
package com.skplanet.sdk.o2o.core.support.proximity;

import android.content.Context;

import com.skplanet.sdk.o2o.core.support.LogUtil;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * 마지막 위치 정보를 앱의 파일 영역에 저장한다.
 */
public class FileProximityManager implements ProximityManager {

    private final File file;

    public FileProximityManager(Context context) {
        this.file = new File(context.getFilesDir(), "X-O2O-PROXIMITY");
    }

    @Override
    public synchronized void update(JSONObject location) {
        try {
            Files.write(file.toPath(), location.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            LogUtil.e("위치 정보를 저장하지 못했습니다. " + e);
        }
    }

    @Override
    public synchronized ProximityData read() {
        if (!file.exists()) {
            return null;
        }
        try {
            return new ProximityData(new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")));
        } catch (Exception e) {
            LogUtil.e("위치 정보를 읽지 못했습니다. " + e);
            return null;
        }
    }
}
