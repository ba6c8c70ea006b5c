/*
 * Holds one static Client around the Bluetooth adapter, used to stop device discovery. If init was
 * never called, getClient creates it lazily from the application context.
 */
package com.fendarel.ksdb.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.fendarel.ksdb.MyApplication;

/**
 * 蓝牙搜索客户端
 */
public class ClientManager {

    private static Client mClient;

    public static void init(Context context) {
        mClient = new Client(context);
    }

    public static Client getClient() {
        if (mClient == null) {
            init(MyApplication.getmContext());
        }
        return mClient;
    }

    public static class Client {
        private BluetoothAdapter mAdapter;

        private Client(Context context) {
            BluetoothManager manager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            // Left null when the system has no Bluetooth service, which turns stopSearch into a
            // no-op.
            mAdapter = manager == null ? null : manager.getAdapter();
        }

        //停止搜索
        public void stopSearch() {
            if (mAdapter != null && mAdapter.isDiscovering()) {
                mAdapter.cancelDiscovery();
            }
        }
    }
}
