// Stand-in for FastBle's com.clj.fastble.BleManager (1.x form: new BleManager(Context)).
package com.clj.fastble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

public class BleManager {
    private final Context mContext;
    private final BluetoothAdapter mAdapter;

    public BleManager(Context context) {
        mContext = context.getApplicationContext();
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = manager == null ? null : manager.getAdapter();
    }

    /** The phone has a Bluetooth adapter and declares Bluetooth LE. */
    public boolean isSupportBle() {
        return mAdapter != null
                && mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /** Switches the adapter on when it is off. */
    public void enableBluetooth() {
        if (mAdapter != null && !mAdapter.isEnabled()) {
            mAdapter.enable();
        }
    }
}
