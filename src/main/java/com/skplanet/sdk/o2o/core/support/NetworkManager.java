package com.skplanet.sdk.o2o.core.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reports connectivity from the active network. It returns false when there is no active network
 * or when that network is not connected.
 */
public class NetworkManager {

    /**
     * 연결된 네트워크가 있는지 확인한다. (ACCESS_NETWORK_STATE 권한 필요)
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
