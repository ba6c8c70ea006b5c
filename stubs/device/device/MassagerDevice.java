/*
 * Stand-in for the massager itself: the IM/FM Bluetooth LE device that MyBleService scans for,
 * connects to and writes Command frames to. It is played on Robolectric's Bluetooth shadows
 * (ShadowBluetoothAdapter, ShadowBluetoothDevice, ShadowBluetoothGatt): it advertises its name to
 * the LE scan callbacks, takes the GATT connection, offers the service and the write/notify
 * characteristics MyBleService looks up for IM/FM names, and answers each written frame as the
 * control fragments' onDataRead expects. Named DMK, it plays the first-generation host of 双控补水
 * instead: the DMK layout, a status frame a second while connected, and set-up, run, level and
 * program taken from the frames DoubleControlFragment writes. Plain: no more than lets the app's
 * code run.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ble.ble.BleService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class MassagerDevice {
    /** The IM/FM layout MyBleService looks up: write and notify share one service. */
    static final UUID SERVICE = UUID.fromString("0000feea-0000-1000-8000-00805f9b33fb");
    static final UUID WRITE = UUID.fromString("d44bc439-abfd-45a2-b575-925416129800");
    static final UUID NOTIFY = UUID.fromString("d44bc439-abfd-45a2-b575-925416129801");
    /** The DMK layout: written in one service, notified from another. */
    static final UUID DMK_WRITE_SERVICE = UUID.fromString("00002687-0000-1000-8000-00805f9b34fb");
    static final UUID DMK_WRITE = UUID.fromString("00002967-0000-1000-8000-00805f9b34fb");
    static final UUID DMK_NOTIFY_SERVICE = UUID.fromString("00003868-0000-1000-8000-00805f9b34fb");
    static final UUID DMK_NOTIFY = UUID.fromString("00003378-0000-1000-8000-00805f9b34fb");

    private static final String BATTERY = "0F 0F 57 99 01";
    private static final String AFFIX = "0F 0F 00 04 01 00 0D 0A";
    private static final String DROP = "0F 0F 00 04 00 00 0D 0A";
    private static final String LOW_POWER = "0F 0F 57 08 01 01";
    private static final String SHUTDOWN = "0F 0F 00 08 00 00 00 00 0D 0A";

    private final BluetoothDevice device;
    private final boolean dmk;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Every frame the app wrote, as hex without spaces, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** As a radio, takes one write at a time: one that comes before the last is reported is lost. */
    public boolean oneWriteAtATime;
    private boolean writing;

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BleService vendor;
    private BluetoothGattCharacteristic notify;
    private boolean on;
    private boolean connected;
    private boolean attached = true;
    private int battery = 90;

    /** Gear bytes as getWavePowerCommand writes them (level 0), run state (00 runs, 01 paused, 02 stopped), program type. */
    private String gear = "06 72";
    private String status = "00";
    private String type = "00";
    private long leftMs = 1200 * 1000L;
    private long runningSince = -1;
    /** DMK only: set up by a written frame, and the level byte as written. */
    private boolean setUp;
    private String level = "00";

    public MassagerDevice(String name, String address) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        dmk = name.startsWith("DMK");
        shadowOf(device).setGattConnectionInterceptor(this::onConnectGatt);
    }

    public String getAddress() {
        return device.getAddress();
    }

    /** Switched on: advertises once a second while no phone holds the link; a DMK reports its status while it does. */
    public void powerOn() {
        on = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!on) return;
                if (!connected) {
                    for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                        cb.onLeScan(device, -50, new byte[0]);
                    }
                } else if (dmk) {
                    notifyApp(ver1Status());
                }
                handler.postDelayed(this, 1000);
            }
        });
    }

    /** The power key: reports SHUTDOWN and stops advertising; the phone drops the link itself. */
    public void shutdown() {
        notifyApp(SHUTDOWN);
        on = false;
    }

    /** The vendor SDK's link (com.ble.ble.BleService, LeProxy's path): the device attaches to it and reports the connection. */
    public void attach(BleService service) {
        vendor = service;
        service.setLink((address, s, c, value) -> {
            final String frame = hex(value, "");
            received.add(frame);
            handler.post(() -> answer(frame));
        });
        service.onConnected(getAddress());
        service.onServicesDiscovered(getAddress());
    }

    public void setBattery(int percent) {
        battery = percent;
    }

    /** The electrodes come off the skin. */
    public void drop() {
        attached = false;
        notifyApp(DROP);
    }

    public void affix() {
        attached = true;
        notifyApp(AFFIX);
    }

    public void lowPower() {
        notifyApp(LOW_POWER);
    }

    /** A frame of its own, as spaced hex: e.g. the short set-up reply "0F 0F 00 0B". */
    public void report(String spacedHex) {
        notifyApp(spacedHex);
    }

    /** The link is lost (out of range); the device keeps advertising. */
    public void loseLink() {
        shadowOf(gatt).notifyDisconnection(getAddress());
    }

    public boolean isConnected() {
        return connected;
    }

    /** Run state byte of the status frame: 00 runs, 01 paused, 02 stopped. */
    public String getStatus() {
        return status;
    }

    public String lastFrame() {
        synchronized (received) {
            return received.isEmpty() ? null : received.get(received.size() - 1);
        }
    }

    private void onConnectGatt(BluetoothGatt g) {
        gatt = g;
        ShadowBluetoothGatt sg = shadowOf(g);
        app = sg.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(dmk ? DMK_WRITE_SERVICE : SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(dmk ? DMK_WRITE : WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(dmk ? DMK_NOTIFY : NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(write);
        BluetoothGattService notifying = dmk
                ? new BluetoothGattService(DMK_NOTIFY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY) : service;
        notifying.addCharacteristic(notify);
        sg.addDiscoverableService(service);
        sg.addDiscoverableService(notifying);
        sg.allowCharacteristicNotification(notify);
        sg.setGattCallback(new Link());
        // A radio answers later, never inside connectGatt; a device out of range never answers.
        handler.post(() -> {
            if (on && gatt == g) {
                g.connect();
            }
        });
    }

    /** Sits between the shadow gatt and the app's callback, to see the link state and the writes. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int s, int newState) {
            connected = newState == BluetoothProfile.STATE_CONNECTED;
            if (connected) {
                app.onConnectionStateChange(g, s, newState);
            } else {
                // As a radio does, a drop is reported later, never inside disconnect() (the shadow
                // reports it there, so the app's disconnect() in its callback would recurse), and
                // not at all once the app has closed the gatt.
                handler.post(() -> {
                    if (!shadowOf(g).isClosed()) {
                        app.onConnectionStateChange(g, s, newState);
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int s) {
            app.onServicesDiscovered(g, s);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int s) {
            if (oneWriteAtATime && writing) {
                return;
            }
            writing = true;
            final byte[] value = c.getValue().clone();
            final String frame = hex(value, "");
            received.add(frame);
            // As a radio does, the write completes later (on the main looper, also for writes from
            // the app's worker thread), reporting the bytes it wrote; then the device answers.
            handler.post(() -> {
                writing = false;
                c.setValue(value);
                app.onCharacteristicWrite(g, c, s);
                answer(frame);
            });
        }
    }

    private void answer(String f) {
        if (dmk) {                                 // getVer1Command: no answer but the next status frame
            left();
            if ("01".equals(f.substring(12, 14))) {   // byte 6 sets up, with the minutes in byte 7
                setUp = true;
                leftMs = Integer.parseInt(f.substring(14, 16), 16) * 60 * 1000L;
            }
            level = f.substring(16, 18);
            type = f.substring(18, 20);
            runningSince = setUp && "01".equals(f.substring(10, 12)) ? SystemClock.uptimeMillis() : -1;
            return;
        }
        if (f.startsWith("0F0F0007")) {            // CHECK_POWER: battery, then the electrodes' state
            notifyApp(BATTERY + String.format(Locale.US, " %02X", battery));
            if (attached) {
                notifyApp(AFFIX);
            }
            return;
        }
        if (f.startsWith("0F0F000D")) {            // CHECK: the status frame
            notifyApp("0F 0F 00 0D " + gear + " " + status + " " + type + " "
                    + hex(java.nio.ByteBuffer.allocate(4).putInt((int) (left() / 1000)).array(), " ") + " 0D 0A");
            return;
        }
        if (f.startsWith("0F0F0003")) {            // wave power: the new gear
            gear = f.substring(8, 10) + " " + f.substring(10, 12);
        } else if (f.startsWith("0F0F0005")) {     // RESUME / PAUSE / STOP
            left();
            status = f.substring(8, 10);
            runningSince = "00".equals(status) && !"00".equals(type) ? SystemClock.uptimeMillis() : -1;
        } else if (f.startsWith("0F0F000B")) {     // a built-in program by its code
            type = f.substring(8, 10);
            leftMs = 1200 * 1000L;
        }
        notifyApp(spaced(f));                      // every other frame is echoed
    }

    /**
     * The DMK status frame: the MAC reversed (bytes 0-5), minutes and seconds left (8, 9), set up
     * (12), program (13), battery as (value x 10 - 330) (15), level byte (18).
     */
    private String ver1Status() {
        String[] mac = getAddress().split(":");
        long s = left() / 1000;
        return String.format(Locale.US, "%s %s %s %s %s %s 00 00 %02X %02X 00 00 %s %s 00 %02X 00 00 %s",
                mac[5], mac[4], mac[3], mac[2], mac[1], mac[0], s / 60, s % 60, setUp ? "01" : "00", type,
                (battery + 330) / 10, level);
    }

    /** Time left of the loaded program; it runs down only while the program runs. */
    private long left() {
        if (runningSince >= 0) {
            long now = SystemClock.uptimeMillis();
            leftMs = Math.max(0, leftMs - (now - runningSince));
            runningSince = now;
        }
        return leftMs;
    }

    private void notifyApp(String spacedHex) {
        byte[] value = bytes(spacedHex.replace(" ", ""));
        if (vendor != null) {
            vendor.onCharacteristicChanged(getAddress(), value);
        }
        if (connected) {
            notify.setValue(value);
            app.onCharacteristicChanged(gatt, notify, value);
        }
    }

    private static String spaced(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            if (i > 0) sb.append(' ');
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }

    private static String hex(byte[] b, String sep) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            if (i > 0) sb.append(sep);
            sb.append(String.format(Locale.US, "%02X", b[i] & 0xFF));
        }
        return sb.toString();
    }

    private static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
