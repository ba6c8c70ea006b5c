/*
 * Checks Bluetooth before scanning or connecting, and asks the system to turn it on when it is
 * off.
 */
package com.fendarel.ksdb.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

public class BluetoothUtil {
    public static final int REQUEST_ENABLE_BT = 1010;

    /**
     * 蓝牙已开启返回 true；否则请求打开蓝牙（结果回到 onActivityResult 的 1010）并返回 false。
     */
    public static boolean checkBtEnable(Activity activity) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            return true;
        }
        // Also reached when the device has no adapter at all, so callers still get false and a
        // request.
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        return false;
    }
}
