package fenrolix.com.taxilibrary.utils.basic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import fenrolix.com.taxilibrary.DeviceInfo;

public class MyUtil {

    /**
     * 当前是否有可用的网络连接。
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) DeviceInfo.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
