package fenrolix.com.taxilibrary.utils.basic;

import android.widget.Toast;

import fenrolix.com.taxilibrary.DeviceInfo;

public class ToastUtils {

    public static void show(String msg) {
        Toast.makeText(DeviceInfo.mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        show(DeviceInfo.mContext.getString(resId));
    }

    public static void showLong(String msg) {
        Toast.makeText(DeviceInfo.mContext, msg, Toast.LENGTH_LONG).show();
    }
}
