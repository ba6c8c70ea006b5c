/*
 * Tests how a scan timeout, a connect timeout and a dropped link reach the screen and the BLE
 * service. The receiver collects every SCAN_FAIL and CONNECT_FAIL local broadcast into failures as
 * "action message" strings. setUp registers it before each test and tearDown removes it, so each
 * test sees only the broadcasts made while it runs. Time is moved in whole seconds with idleFor.
 * The timeout tests assert that nothing has arrived after 14 seconds and that exactly one failure
 * arrives one second later.
 */
package com.fendarel.ksdb.session;

import static com.fendarel.ksdb.session.MassagerScreen.dialog;
import static com.fendarel.ksdb.session.MassagerScreen.idle;
import static com.fendarel.ksdb.session.MassagerScreen.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fendarel.ksdb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import device.MassagerDevice;

/** MyBleService's scan timeout, connect failures and dropped links, as the screens meet them. */
@RunWith(RobolectricTestRunner.class)
public class ScanAndConnectFailTest {
    /**
     * Opens the massager screen and exposes the app, the BLE service and the helpers the tests
     * use.
     */
    @Rule
    public final MassagerScreen s = new MassagerScreen();
    /**
     * Assertions compare this whole list, so both the number of broadcasts and their order matter.
     */
    private final List<String> failures = new ArrayList<>();
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The message travels in a string extra keyed by the action name itself, so a scan
            // timeout is recorded as "SCAN_FAIL 扫描超时".
            failures.add(intent.getAction() + " " + intent.getStringExtra(intent.getAction()));
        }
    };

    @Before
    public void setUp() throws Exception {
        IntentFilter filter = new IntentFilter("SCAN_FAIL");
        filter.addAction("CONNECT_FAIL");
        // Registered with the app's LocalBroadcastManager, so only broadcasts sent locally in the
        // app are collected.
        LocalBroadcastManager.getInstance(s.app).registerReceiver(mReceiver, filter);
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(s.app).unregisterReceiver(mReceiver);
    }

    @Test
    public void aScanThatFindsNothingTimesOut() throws Exception {
        s.open("水光熨斗", 1, 1);
        // Idling first lets anything started when the screen opens run its course, and clear()
        // drops what that produced, so the list holds only what follows the tap.
        idleFor(15);
        failures.clear();

        s.tap(R.id.ll_start);
        assertTrue(dialog().isShowing());
        // Fourteen seconds and then one more bracket the 15-second timeout: an empty list just
        // before it, the failure right at it.
        idleFor(14);
        assertTrue(failures.isEmpty());
        idleFor(1);
        assertEquals(List.of("SCAN_FAIL 扫描超时"), failures);
        // After the timeout the search dialog is closed and the start button takes taps again, so
        // the user can retry.
        assertFalse(dialog().isShowing());
        assertTrue(s.view(R.id.ll_start).isClickable());
    }

    @Test
    public void aDeviceThatNeverAnswersFailsTheConnect() throws Exception {
        MassagerDevice device = new MassagerDevice("IM07", "00:11:22:33:44:55");
        device.powerOn();
        s.open("水光熨斗", 1, 1);
        s.tap(R.id.ll_start);
        idleFor(1);
        // The scan has had a second to list the device; switching it off now means picking it
        // starts a connect that gets no answer.
        device.shutdown();
        s.pickDevice("IM07");
        idleFor(14);
        assertTrue(failures.isEmpty());
        idleFor(1);
        assertEquals(List.of("CONNECT_FAIL 连接超时"), failures);
        assertFalse(device.isConnected());
        assertFalse(s.bleService.isConnect());
        // The name label falls back to 设备未连接 once the connect has failed.
        assertEquals("设备未连接", s.text(R.id.tv_device_name));
    }

    /** The double screen's second device stays off: each failed link is released, and a late report of one does no harm. */
    @Test
    public void aSecondLinkThatNeverComesUpIsReleased() throws Exception {
        MassagerDevice left = new MassagerDevice("IM07", "00:11:22:33:44:01");
        MassagerDevice right = new MassagerDevice("IM07", "00:11:22:33:44:02");
        left.powerOn();
        // The left device is on and connects; the right one is never powered, so its connect can
        // only fail.
        s.bleService.connect(left.getAddress(), 2);
        idle();
        s.bleService.connect(right.getAddress(), 2);
        // The Bluetooth links the shadow has recorded for the right device's address.
        List<BluetoothGatt> links = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(right.getAddress())).getBluetoothGatts();
        gaveUp(links.get(0));                       // the phone's stack gives up: retried on a new link
        idleFor(15);
        assertEquals(List.of("CONNECT_FAIL 连接超时"), failures);
        // Two links: the one the stack gave up on, and the retry opened in its place. Both must be
        // closed after the timeout.
        assertEquals(2, links.size());
        for (BluetoothGatt link : links) {
            assertTrue(shadowOf(link).isClosed());
        }
        // A failure reported on the already closed retry link must not disturb the left device's
        // link, which is checked next.
        gaveUp(links.get(1));                       // reported after the timeout
        assertTrue(s.bleService.isConnect());
        assertTrue(s.bleService.getConnect(left.getAddress()));
        assertFalse(s.bleService.getConnect(right.getAddress()));
    }

    /** A link that dropped reads as not connected, and disconnecting it does no harm. */
    @Test
    public void aDroppedLinkReadsAsDisconnected() throws Exception {
        MassagerDevice device = new MassagerDevice("IM07", "00:11:22:33:44:55");
        device.powerOn();
        s.bleService.connect(device.getAddress());
        idle();
        assertTrue(s.bleService.getConnect(device.getAddress()));
        // Losing the link is reported through the device's callback, and idle() lets the service
        // process it before the check.
        device.loseLink();
        idle();
        assertFalse(s.bleService.getConnect(device.getAddress()));
        s.bleService.disconnect(device.getAddress());
        // Disconnecting a link that has already dropped sends exactly one CONNECT_FAIL, carrying
        // 连接断开.
        assertEquals(List.of("CONNECT_FAIL 连接断开"), failures);
        assertFalse(s.bleService.isConnect());
    }

    private static void gaveUp(BluetoothGatt link) {
        // Calls the link's registered GATT callback directly, as the phone's stack would, with
        // status 133 and the disconnected state.
        shadowOf(link).getGattCallback().onConnectionStateChange(link, 133, BluetoothProfile.STATE_DISCONNECTED);
    }
}
