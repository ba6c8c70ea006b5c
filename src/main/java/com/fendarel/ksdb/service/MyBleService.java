/*
 * Runs a bound Android service that scans for Bluetooth LE devices and connects to one device or
 * to several at once. After connecting it discovers services, picks the write characteristic by
 * device-name prefix, enables notifications and writes hex-string commands. Clients bind through
 * LocalBinder, call startLeScan and then connect with an address (single link) or with an address
 * and a maximum (multi-link). MyGattCallback then drives discovery, characteristic selection and
 * notification setup. Results reach the app as local broadcasts whose action names the event, with
 * a message extra under the same key and an address extra. One Handler holds both the scan and the
 * connect timeout, and the flags isMore, isConnect and isRepeat and the retry counters are shared
 * by all links.
 */
package com.fendarel.ksdb.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ble.api.DataUtil;
import com.fendarel.ksdb.util.MyLogUtil;

import fenrolix.com.taxilibrary.utils.basic.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MyBleService extends Service {
    private Context mContext;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner scanner;
    /**
     * Created on the thread that builds the service, so its callbacks run on that thread's looper.
     * Many methods clear all of its callbacks at once, so posting one timeout cancels the other.
     */
    private Handler mHandler = new Handler();
    private BluetoothGatt mBluetoothGatt;//主   只有一个蓝牙时使用
    private BluetoothGattCharacteristic mCharacteristic;//只有一个蓝牙时使用
    private BluetoothGattCallback gattCallback;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private Runnable scanRunnable;
    private Runnable connectRunnable;
    /**
     * IM and FM devices: writes go to writeUuid under this service, and notifications are enabled
     * on charUuid.
     */
    private UUID serUUID = UUID.fromString("0000feea-0000-1000-8000-00805f9b33fb");
    private UUID charUuid = UUID.fromString("d44bc439-abfd-45a2-b575-925416129801");
    private UUID writeUuid = UUID.fromString("d44bc439-abfd-45a2-b575-925416129800");

    /**
     * DMK devices: writes go to writeUuid2 under serUUID22, while notifications are enabled on
     * charUuid2 under serUUID21.
     */
    private UUID serUUID21 = UUID.fromString("00003868-0000-1000-8000-00805f9b34fb");
    private UUID serUUID22 = UUID.fromString("00002687-0000-1000-8000-00805f9b34fb");
    private UUID charUuid2 = UUID.fromString("00003378-0000-1000-8000-00805f9b34fb");
    private UUID writeUuid2 = UUID.fromString("00002967-0000-1000-8000-00805f9b34fb");


    /**
     * Keyed by MAC address. These are synchronized wrappers, so single calls are atomic; compound
     * steps on commands lock the list explicitly.
     */
    private Map<String, BluetoothGatt> gattMap = Collections.synchronizedMap(new HashMap<>());//主   多个连接时使用
    private Map<String, BluetoothGattCharacteristic> characteristicMap = Collections.synchronizedMap(new HashMap<>());//多连接 的特征值 map
    private Map<String, Boolean> connectState = Collections.synchronizedMap(new HashMap<>());//多连接 的连接status map
    /**
     * True after the last connect was multi-link. Every callback uses it to choose between the
     * single-link fields and the maps.
     */
    private boolean isMore = false;
    /**
     * Batch of hex commands. initData fills it with 100 default entries, and sendComm replaces
     * them.
     */
    private List<String> datas = new ArrayList<>();
    /**
     * Maximum from the last multi-link connect, reused when a failed link is retried.
     */
    int maxConnect = 0;

    /**
     * True while a sendComm batch is in progress. commIndex counts batches started, from 1, and
     * startTime marks the start for the elapsed-time report.
     */
    private boolean isSendComm = false;
    private int commIndex = 1;
    private long startTime;
    /**
     * FIFO of [address, hex] pairs for multi-link writes; the head is the write in flight.
     */
    private List<List<String>> commands = Collections.synchronizedList(new ArrayList<>());

    /**
     * Target of the most recent connect, used by retries and by the connect timeout.
     */
    private String address;//mac
    /**
     * isRepeat permits reconnect attempts while connecting; connRepeat counts them up to 3, and
     * discoverRepeat counts service-discovery retries up to 3.
     */
    private boolean isRepeat = false;
    private int index = 0;
    private boolean isConnect = false;
    private int connRepeat = 0;
    private int discoverRepeat = 0;


    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new LocalBinder, but every one returns this same service instance.
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        gattCallback = new MyGattCallback();
        // Only named advertisements are considered. Any named result clears every pending handler
        // callback, so the scan timeout no longer fires once a named device is seen; the scan
        // keeps running until stopScan or a connect stops it.
        leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                String name = device.getName();
                if (TextUtils.isEmpty(name)) return;
                MyLogUtil.e("scan   ", "名称：" + name + "          address:" + device.getAddress() + "   rssi: " + rssi);
                mHandler.removeCallbacksAndMessages(null);
                if (name.startsWith("DMK") || name.startsWith("IM") || name.startsWith("FM")) {
                    searchDevice(device);
                }
            }
        };
        // Fires 15 s after startLeScan or startScanTimeout, broadcasts SCAN_FAIL with a message
        // and stops the scan.
        scanRunnable = new Runnable() {
            @Override
            public void run() {
                MyLogUtil.e("扫描结束");
                mHandler.removeCallbacksAndMessages(null);
                Intent intent = new Intent();
                intent.setAction("SCAN_FAIL");
                intent.putExtra("SCAN_FAIL", "扫描超时");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
        };
        // On timeout, the pending address is dropped from gattMap and its gatt released, and the
        // retry state is reset, so a later connect starts fresh.
        connectRunnable = new Runnable() {
            @Override
            public void run() {
                MyLogUtil.e("连接超时");
                mHandler.removeCallbacksAndMessages(null);
                Intent intent = new Intent();
                intent.setAction("CONNECT_FAIL");
                intent.putExtra("CONNECT_FAIL", "连接超时");
                BluetoothGatt g = gattMap.remove(address);
                if (g != null) {
                    g.disconnect();
                    g.close();
                }
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                isRepeat = false;
                connRepeat = 0;
            }
        };
        initData();
    }

    private void initData() {
        // Entries differ only in a two-digit decimal suffix appended to a fixed prefix: i = 5
        // appends "05", and i = 42 appends "42".
        for (int i = 0; i < 100; i++) {
            datas.add("000000000000FF00FF00FF00FF00FF00FF00FF" + (i <= 9 ? 0 + "" + i : i));
        }
    }


    /**
     * The whole BluetoothDevice goes out as a Parcelable extra under DEVICE_SCAN; unlike
     * updateBroadcast, no address extra is set.
     */
    private void searchDevice(BluetoothDevice device) {
        Intent intent = new Intent();
        intent.setAction("DEVICE_SCAN");
        intent.putExtra("DEVICE_SCAN", device);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    //扫描
    public void stopScan() {
        bluetoothAdapter.stopLeScan(leScanCallback);
    }

    /**
     * Only arms the 15 s timeout; it does not start a scan.
     */
    public void startScanTimeout() {
        MyLogUtil.e("扫描开始");
        mHandler.postDelayed(scanRunnable, 15000);
    }

    /**
     * Broadcasts START_SCAN with an empty message and address, then arms the timeout before
     * starting the scan.
     */
    public void startLeScan() {
        MyLogUtil.e("扫描开始");
        updateBroadcast("START_SCAN", "", "");
        mHandler.postDelayed(scanRunnable, 15000);
        bluetoothAdapter.startLeScan(leScanCallback);
    }

    class MyGattCallback extends BluetoothGattCallback {
        public MyGattCallback() {
            super();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            MyLogUtil.e("连接状态", "status " + status + "       newState " + newState);
            // On connect, the retry state is cleared and the connect timeout cancelled.
            // CONNECT_SUCCESS carries the target address as its message and the reporting device
            // as its address extra, and discovery starts on the matching gatt.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connRepeat = 0;
                isConnect = true;
                isRepeat = false;
                mHandler.removeCallbacksAndMessages(null);
                updateBroadcast("CONNECT_SUCCESS", address, gatt.getDevice().getAddress());
                MyLogUtil.e("连接成功      ");
                if (isMore) {//多连接
                    gattMap.get(gatt.getDevice().getAddress()).discoverServices();
                } else {
                    mBluetoothGatt.discoverServices();
                }
            } else if (!isMore && isRepeat && !isConnect && connRepeat < 3) {
                MyLogUtil.e("myble连接" + connRepeat + "次");
                connRepeat++;
                connect(address);
            } else if (isMore && isRepeat && connRepeat < 3) {
                MyLogUtil.e("myble连接" + connRepeat + "次");
                connRepeat++;
                gattMap.remove(gatt.getDevice().getAddress());
                gatt.close();
                connect(address, maxConnect);
            } else {
                // Final outcome for a drop or an exhausted retry: CONNECT_FAIL is broadcast with a
                // message and the device address, and the per-address connected state is
                // forgotten.
                connRepeat = 0;
                MyLogUtil.e("myble断开连接");
                updateBroadcast("CONNECT_FAIL", "连接断开", gatt.getDevice().getAddress());
                connectState.remove(gatt.getDevice().getAddress());
                if (isMore) {//多连接
                    // The gatt that reports is released; its map entry may already be gone.
                    gatt.disconnect();
                    gatt.close();
                    gattMap.remove(gatt.getDevice().getAddress());
                    // A write in flight on the dropped link is never reported, so the queue starts
                    // again empty.
                    commands.clear();
                    MyLogUtil.e("连接断开      gattMap:" + gattMap.size());
                    isConnect = gattMap.size() > 0;
                } else {
                    // After this, mBluetoothGatt is null, so send(String) returns false until the
                    // next connect.
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                    isConnect = false;
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            MyLogUtil.e("onServicesDiscovered :status--> " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                isConnect = true;
                connectState.put(gatt.getDevice().getAddress(), true);
                // Connection priority is requested only on Android M and later. In multi-link
                // mode, both a leftover single-link gatt and the reporting link may be asked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    }
                    if (isMore) {
                        gattMap.get(gatt.getDevice().getAddress()).requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    }
                }
                // This loop only logs every service and characteristic UUID.
                List<BluetoothGattService> gattServices = gatt.getServices();
                for (int i = 0; i < gattServices.size(); i++) {
                    BluetoothGattService service = gattServices.get(i);
                    MyLogUtil.e("S-UUID   " + service.getUuid().toString());

                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                    for (int j = 0; j < characteristics.size(); j++) {
                        BluetoothGattCharacteristic c = characteristics.get(j);
                        MyLogUtil.e("C-UUID   " + c.getUuid().toString());
                    }
                }
                // Any other name, or no name, leaves characteristic null, so sends to that link
                // return false, and the notification target stays serUUID/charUuid.
                BluetoothGattCharacteristic characteristic = null;
                String deviceName = gatt.getDevice().getName();
                UUID serviceUUID = serUUID;
                UUID notifyUUID = charUuid;
                if (!TextUtils.isEmpty(deviceName)) {
                    if (deviceName.startsWith("IM") || deviceName.startsWith("FM")) {
                        characteristic = gatt.getService(serUUID).getCharacteristic(writeUuid);
                    } else if (deviceName.startsWith("DMK")) {
                        characteristic = gatt.getService(serUUID22).getCharacteristic(writeUuid2);
                        serviceUUID = serUUID21;
                        notifyUUID = charUuid2;
                    }
                }

                // Stored per address in multi-link mode; otherwise in the single-link field.
                if (isMore) {//多连接
                    characteristicMap.put(gatt.getDevice().getAddress(), characteristic);
                } else {
                    mCharacteristic = characteristic;
                }
                updateBroadcast("GATT_SERVICE_DISCOVERED", "服务发现成功", gatt.getDevice().getAddress());
                MyLogUtil.e("服务发现成功");
                // Only setCharacteristicNotification is called, which makes Android deliver
                // onCharacteristicChanged for that characteristic.
                enableNotification(gatt, serviceUUID, notifyUUID);
            } else {
                // On failure, discovery is retried up to 3 times. The counter is reset only by
                // connect, so the retries are shared by all links.
                if (discoverRepeat < 3) {
                    discoverRepeat++;
                    if (isMore) {//多连接
                        gattMap.get(gatt.getDevice().getAddress()).discoverServices();
                    } else {
                        mBluetoothGatt.discoverServices();
                    }
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            MyLogUtil.e("onCharacteristicWrite      address:" + gatt.getDevice().getAddress() + "    " + isSendComm + "      \r\n   [  " + DataUtil.byteArrayToHex(characteristic.getValue()) + " ]");
            // Broadcasts WRITE with the hex of the value just written.
            updateBroadcast("WRITE", DataUtil.byteArrayToHex(characteristic.getValue()), gatt.getDevice().getAddress());
            // Batch sending moves forward one item per write completion, because a GATT link takes
            // only one write at a time. index starts at 1, since sendComm already wrote item 0. With
            // several links the item goes through the multi-link queue to the device that answered.
            if (isSendComm && index < datas.size()) {
                // In multi-link mode the just-completed write is still at the queue head, so
                // send(address, data) only appends this item, and the queue step below writes it.
                if (isMore) {
                    send(gatt.getDevice().getAddress(), datas.get(index));
                } else {
                    send(datas.get(index));
                }
                index++;
            } else if (isSendComm && index == datas.size()) {
                isSendComm = false;
                index = 1;
                String t = "耗时" + (System.currentTimeMillis() - startTime) / 1000d + "s     次数" + commIndex;
                updateBroadcast("TIME", t, gatt.getDevice().getAddress());
                Log.e("-----", t);
            }
            // The head of the multi-link queue is the write just completed: it is dropped and the
            // next one written. One that can't be written is dropped too.
            synchronized (commands) {
                if (commands.size() > 0) {
                    commands.remove(0);
                }
                while (commands.size() > 0 && !sendComm(commands.get(0).get(0), commands.get(0).get(1))) {
                    commands.remove(0);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Any notification marks the service connected and broadcasts NOTIFY with the value's
            // hex.
            isConnect = true;
            MyLogUtil.e("onCharacteristicChanged      " + gatt.getDevice().getAddress() + "     \r\n    [ " + DataUtil.byteArrayToHex(characteristic.getValue()) + " ]");
            updateBroadcast("NOTIFY", DataUtil.byteArrayToHex(characteristic.getValue()), gatt.getDevice().getAddress());
        }
    }

    /**
     * The message extra uses the action name as its key, so receivers read it with
     * getStringExtra(action).
     */
    private void updateBroadcast(String action, String msg, String address) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(action, msg);
        intent.putExtra("address", address);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; none of the
        // fields above are restored.
        return START_STICKY;
    }

    /**
     * The autoConnect parameter is only passed on to connectGatt. This method always
     * switches the service into single-link mode.
     */
    public void connect(String address, boolean autoConnect) {
        // Clears every handler task, arms the 15 s connect timeout and stops scanning and
        // discovery before connecting. gattMap is not touched.
        this.isMore = false;
        index = 0;
        isRepeat = true;
        discoverRepeat = 0;
        this.address = address;
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(connectRunnable, 15000);
        bluetoothAdapter.stopLeScan(leScanCallback);
        bluetoothAdapter.cancelDiscovery();
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        mBluetoothGatt = device.connectGatt(mContext, autoConnect, gattCallback);
    }

    /**
     * If gattMap already holds max entries, a toast is shown and nothing else changes; with max 2
     * and two entries, the call returns at once.
     */
    public void connect(String address, int max) {
        maxConnect = max;
        MyLogUtil.e("开始连接" + gattMap.size());
        if (gattMap.size() == max) {
            ToastUtils.show("不可超出最大连接数量");
            return;
        }
        index = 0;
        isRepeat = true;
        discoverRepeat = 0;
        this.address = address;
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(connectRunnable, 15000);
        bluetoothAdapter.stopLeScan(leScanCallback);
        bluetoothAdapter.cancelDiscovery();
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        // A leftover single-link gatt is closed only when no multi-link gatt exists yet.
        if (mBluetoothGatt != null && gattMap.size() == 0) {
            mBluetoothGatt.close();
        }
        //多个连接
        gattMap.put(device.getAddress(), device.connectGatt(mContext, false, gattCallback));
        isMore = true;
    }

    public void connect(String address) {
        // Connects without autoConnect.
        connect(address, false);
    }

    //单连接
    public boolean send(byte[] data) {
        mCharacteristic.setValue(data);
        return mBluetoothGatt.writeCharacteristic(mCharacteristic);
    }

    /**
     * Copies the commands into datas and writes item 0; the list needs at least one entry, or
     * datas.get(0) throws.
     */
    public boolean sendComm(List<String> commands) {
        MyLogUtil.e("初始化---" + commIndex++);
        startTime = System.currentTimeMillis();
        isSendComm = true;
        datas.clear();
        datas.addAll(commands);
        index = 1;
        return send(datas.get(0));
    }

    /**
     * Item 0 goes through the multi-link queue, so this returns false when another write is
     * pending; the item stays queued and the batch continues from the write callbacks.
     */
    public boolean sendComm(String address, List<String> commands) {
        MyLogUtil.e("初始化---" + commIndex++);
        startTime = System.currentTimeMillis();
        isSendComm = true;
        datas.clear();
        datas.addAll(commands);
        index = 1;
        return send(address, datas.get(0));
    }

    //单个
    public boolean send(String data) {
        if (!isConnect) return false;
        if (mCharacteristic == null) return false;
        // Spaces are stripped so "AA BB" and "AABB" give the same bytes.
        data = data.replace(" ", "");
        mCharacteristic.setValue(DataUtil.hexToByteArray(data));
        if (mBluetoothGatt == null) return false;
        return mBluetoothGatt.writeCharacteristic(mCharacteristic);
    }

    //多个连接
    public boolean send(String address, String data) {
        if (!isConnect) return false;
        List<String> strings = new ArrayList<>();
        strings.add(address);
        strings.add(data);
        synchronized (commands) {
            commands.add(strings);
            // The command is written at once only when it is the sole queue entry, and it stays at
            // the head until onCharacteristicWrite reports it. Otherwise this returns false and
            // leaves it queued for onCharacteristicWrite. A write that fails is dropped.
            if (commands.size() == 1) {
                List<String> c = commands.get(0);
                if (sendComm(c.get(0), c.get(1))) {
                    return true;
                }
                commands.remove(0);
            }
        }
        return false;
    }

    /**
     * Writes directly, bypassing the queue. It returns false when not connected, when the address
     * has no characteristic or gatt, or when writeCharacteristic does not start.
     */
    private boolean sendComm(String address, String data) {
        if (!isConnect) return false;
        if (characteristicMap.get(address) == null) return false;
        data = data.replace(" ", "");
        characteristicMap.get(address).setValue(DataUtil.hexToByteArray(data));
        if (gattMap.get(address) == null) return false;
        return gattMap.get(address).writeCharacteristic(characteristicMap.get(address));
    }

    /**
     * In multi-link mode, the gatt closes immediately and the pending queue is cleared for every
     * link, not only this address.
     */
    public void disconnect(String address) {
        if (isMore) {//多连接
            BluetoothGatt g = gattMap.get(address);
            if (g != null) {
                g.disconnect();
                g.close();
            }
            gattMap.remove(address);
            connectState.remove(address);
            commands.clear();
        } else {//单连接
            // Single link: this only disconnects. The close happens in onConnectionStateChange
            // once the disconnected state arrives; a link that has already dropped has no gatt.
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
            }
        }
    }

    //从广播数据中截取设备名称
    private String getDeviceName(byte[] scanRecord) {
        String s = DataUtil.byteArrayToHex(scanRecord);
        int i = s.indexOf("49 4D 30 37");//IM07   06是IM06
        String b = s.substring(i, i + 32);
        Log.e("截取", b);
        StringBuilder sb = new StringBuilder();
        String[] split = b.split(" ");
        for (int j = 0; j < split.length; j++) {
            sb.append(String.valueOf((char)Integer.parseInt(split[j], 16)));
        }
        Log.e("名称", sb.toString() + "");
        return sb.toString();
    }

    //notify  开启通知 读取数据 必要 服务的Uuid,特征值的Uuid
    public boolean enableNotification(BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGattService service = gatt.getService(serviceUuid);
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
        boolean b = gatt.setCharacteristicNotification(characteristic, true);
        MyLogUtil.e("enableNotification", "        " + b);
        return b;
    }

    /**
     * Global flag. In multi-link mode it stays true while any gatt remains in gattMap.
     */
    public boolean isConnect() {
        return isConnect;
    }

    /**
     * Entries are added after successful service discovery and removed when the link drops or is
     * disconnected. An unknown address reads as not connected.
     */
    public boolean getConnect(String address) {
        return Boolean.TRUE.equals(connectState.get(address));
    }

    /**
     * Overrides the flag that every send method checks before writing.
     */
    public void setConnect(boolean connect) {
        isConnect = connect;
    }

    /**
     * Binding returns the service object itself, so callers in the same process call its methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public MyBleService getService() {
            return MyBleService.this;
        }
    }
}
