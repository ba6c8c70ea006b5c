package com.fendarel.ksdb.session;

import static com.fendarel.ksdb.session.MassagerScreen.dialog;
import static com.fendarel.ksdb.session.MassagerScreen.idle;
import static com.fendarel.ksdb.session.MassagerScreen.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

/** MyBleService's scan timeout and connect failure, as the single screen meets them. */
@RunWith(RobolectricTestRunner.class)
public class ScanAndConnectFailTest {
    @Rule
    public final MassagerScreen s = new MassagerScreen();
    private final List<String> failures = new ArrayList<>();
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            failures.add(intent.getAction() + " " + intent.getStringExtra(intent.getAction()));
        }
    };

    @Before
    public void setUp() throws Exception {
        IntentFilter filter = new IntentFilter("SCAN_FAIL");
        filter.addAction("CONNECT_FAIL");
        LocalBroadcastManager.getInstance(s.app).registerReceiver(mReceiver, filter);
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(s.app).unregisterReceiver(mReceiver);
    }

    @Test
    public void aScanThatFindsNothingTimesOut() throws Exception {
        s.open("水光熨斗", 1, 1);
        idleFor(15);
        failures.clear();

        s.tap(R.id.ll_start);
        assertTrue(dialog().isShowing());
        idleFor(14);
        assertTrue(failures.isEmpty());
        idleFor(1);
        assertEquals(List.of("SCAN_FAIL 扫描超时"), failures);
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
        device.shutdown();
        s.pickDevice("IM07");
        idleFor(14);
        assertTrue(failures.isEmpty());
        idleFor(1);
        assertEquals(List.of("CONNECT_FAIL 连接超时"), failures);
        assertFalse(device.isConnected());
        assertFalse(s.bleService.isConnect());
        assertEquals("设备未连接", s.text(R.id.tv_device_name));
    }
}
