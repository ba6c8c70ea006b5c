// Stand-in for the vendor BLE SDK's com.ble.ble.BleService: a bound service whose local binder hands
// the service to the app's LeProxy. Plain device-side link: no radio of its own and no coding of the
// bytes. The device side (stubs/device) attaches a Link that takes the frames sent, and reports the
// link's events through the on* methods, which the service passes to its BleCallBack (LeProxy).
package com.ble.ble;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.UUID;

public class BleService extends Service {

    /** What the service reports to its owner. */
    public interface BleCallBack {
        void onConnected(String address);

        void onDisconnected(String address);

        void onServicesDiscovered(String address);

        void onConnectTimeout(String address);

        void onConnectionError(String address);

        void onCharacteristicChanged(String address, byte[] value);

        void onCharacteristicWrite(String address, byte[] value);
    }

    /** The device end: takes each frame written to a device. */
    public interface Link {
        void write(String address, UUID service, UUID characteristic, byte[] value);
    }

    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    private final LocalBinder mBinder = new LocalBinder();
    private BleCallBack mBleCallBack;
    private Link mLink;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setBleCallBack(BleCallBack callBack) {
        mBleCallBack = callBack;
    }

    /** The plain link carries bytes as they are, so there is nothing to decode. */
    public void setDecode(boolean decode) {
    }

    /** Hands the frame to the device end and reports the write; false when no device is attached. */
    public boolean send(String address, UUID service, UUID characteristic, byte[] value, boolean encode) {
        if (mLink == null) {
            return false;
        }
        mLink.write(address, service, characteristic, value);
        mBleCallBack.onCharacteristicWrite(address, value);
        return true;
    }

    // ---- device side ----

    public void setLink(Link link) {
        mLink = link;
    }

    public void onConnected(String address) {
        mBleCallBack.onConnected(address);
    }

    public void onDisconnected(String address) {
        mBleCallBack.onDisconnected(address);
    }

    public void onServicesDiscovered(String address) {
        mBleCallBack.onServicesDiscovered(address);
    }

    public void onConnectTimeout(String address) {
        mBleCallBack.onConnectTimeout(address);
    }

    public void onConnectionError(String address) {
        mBleCallBack.onConnectionError(address);
    }

    /** A notification from the device. */
    public void onCharacteristicChanged(String address, byte[] value) {
        mBleCallBack.onCharacteristicChanged(address, value);
    }
}
