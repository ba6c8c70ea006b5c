/*
 * Singleton bridge between the BLE library's service and the rest of the app. Once setBleService
 * stores the bound service, decode settings and writes are forwarded to it. Each service callback
 * becomes a local broadcast whose action names the event, with the device address and, for data
 * and write events, the bytes as extras. setBleService has to run before any other call, since
 * every method and broadcast uses the stored service.
 */
package com.fendarel.ksdb.util;

import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ble.ble.BleService;

import java.util.UUID;

/**
 * 蓝牙代理：持有 BleService，向设备发送数据；BleService 上报的连接与数据事件以本地广播发出
 * （BleConnectReceiver 接收并交给 MassagerPresenter.onBlueToothConnect）。
 */
public class LeProxy {
    /**
     * Receivers must register these exact strings with LocalBroadcastManager to get the events.
     */
    public static final String ACTION_GATT_CONNECTED = ".LeProxy.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = ".LeProxy.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = ".LeProxy.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_CONNECT_TIMEOUT = ".LeProxy.ACTION_CONNECT_TIMEOUT";
    public static final String ACTION_CONNECT_ERROR = ".LeProxy.ACTION_CONNECT_ERROR";
    public static final String ACTION_DATA_AVAILABLE = ".LeProxy.ACTION_DATA_AVAILABLE";
    public static final String ACTION_WRITE_DATA = ".LeProxy.ACTION_WRITE_DATA";

    public static final String EXTRA_ADDRESS = ".LeProxy.EXTRA_ADDRESS";
    public static final String EXTRA_DATA = ".LeProxy.EXTRA_DATA";

    private static LeProxy instance;
    private BleService mBleService;

    public static synchronized LeProxy getInstance() {
        if (instance == null) {
            instance = new LeProxy();
        }
        return instance;
    }

    public BleService getmBleService() {
        return mBleService;
    }

    public void setBleService(IBinder binder) {
        // The binder must be BleService's LocalBinder, or the cast fails. The callback is attached
        // here so events start flowing as soon as the service is stored.
        mBleService = ((BleService.LocalBinder) binder).getService();
        mBleService.setBleCallBack(mBleCallBack);
    }

    //接收数据是否解密
    public void setDecode(boolean decode) {
        mBleService.setDecode(decode);
    }

    public boolean send(String address, UUID service, UUID characteristic, byte[] value, boolean encode) {
        return mBleService.send(address, service, characteristic, value, encode);
    }

    private final BleService.BleCallBack mBleCallBack = new BleService.BleCallBack() {
        @Override
        public void onConnected(String address) {
            broadcast(ACTION_GATT_CONNECTED, address, null);
        }

        @Override
        public void onDisconnected(String address) {
            broadcast(ACTION_GATT_DISCONNECTED, address, null);
        }

        @Override
        public void onServicesDiscovered(String address) {
            broadcast(ACTION_GATT_SERVICES_DISCOVERED, address, null);
        }

        @Override
        public void onConnectTimeout(String address) {
            broadcast(ACTION_CONNECT_TIMEOUT, address, null);
        }

        @Override
        public void onConnectionError(String address) {
            broadcast(ACTION_CONNECT_ERROR, address, null);
        }

        @Override
        public void onCharacteristicChanged(String address, byte[] value) {
            broadcast(ACTION_DATA_AVAILABLE, address, value);
        }

        @Override
        public void onCharacteristicWrite(String address, byte[] value) {
            broadcast(ACTION_WRITE_DATA, address, value);
        }
    };

    /**
     * Connection events pass null data, which leaves EXTRA_DATA out; receivers should read it only
     * for data and write actions.
     */
    private void broadcast(String action, String address, byte[] data) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_ADDRESS, address);
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data);
        }
        // LocalBroadcastManager keeps these intents inside this app's process.
        LocalBroadcastManager.getInstance(mBleService).sendBroadcast(intent);
    }
}
