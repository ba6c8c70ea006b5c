package com.fendarel.ksdb.session;

import static com.fendarel.ksdb.session.MassagerScreen.dialog;
import static com.fendarel.ksdb.session.MassagerScreen.idle;
import static com.fendarel.ksdb.session.MassagerScreen.idleFor;
import static com.fendarel.ksdb.session.MassagerScreen.message;
import static com.fendarel.ksdb.session.MassagerScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.fendarel.ksdb.MyApplication;
import com.fendarel.ksdb.R;
import com.fendarel.ksdb.massager.command.Command;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import device.MassagerDevice;

/** A massage on the single screen against the device stand-in, as the user taps it. */
@RunWith(RobolectricTestRunner.class)
public class SingleSessionTest {
    private MassagerScreen s;
    private MassagerDevice device;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        s = new MassagerScreen();
        device = new MassagerDevice("IM07", "00:11:22:33:44:55");
        device.powerOn();
        s.open("水光熨斗", 1, 1);
    }

    @After
    public void tearDown() {
        s.close();
    }

    private static String frame(String command) {
        return command.replace(" ", "");
    }

    /** Start, pick the device from the list, and let it initialise. */
    private void startSession() throws Exception {
        s.tap(R.id.ll_start);
        assertEquals(s.string(R.string.seach_bluetooth), message(dialog()));
        idleFor(1);
        s.pickDevice("IM07");
        waitFor(() -> s.countDown.isStart());
    }

    private void confirm(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aSessionRunsFromStartToDisconnect() throws Exception {
        s.tapPosition(1);
        assertEquals("淡斑", s.text(R.id.tv_program));

        startSession();
        assertEquals(frame(Command.CHECK_POWER), device.received.get(0));
        assertEquals(frame(Command.CHECK), device.received.get(1));
        assertTrue(device.received.contains(frame(Command.RESUME)));
        assertEquals("设备名称:IM07", s.text(R.id.tv_device_name));
        assertEquals(s.string(R.string.device_connect_nor), s.text(R.id.tv_device_connect));
        assertEquals(R.mipmap.icon_battery_3, shadowOf(((ImageView) s.view(R.id.iv_battery)).getDrawable()).getCreatedFromResId());
        assertEquals("20:00", s.text(R.id.tv_countdown));
        assertTrue(MyApplication.isMassagaRun());

        // the level buttons wait for the write to be echoed before the next step
        s.view(R.id.iv_plus).performClick();
        assertFalse(s.view(R.id.iv_plus).isClickable());
        idle();
        assertTrue(s.view(R.id.iv_plus).isClickable());
        s.tap(R.id.iv_plus);
        s.tap(R.id.iv_plus);
        s.tap(R.id.iv_sub);
        assertEquals("2", s.text(R.id.tv_level));
        assertEquals(frame(Command.getWavePowerCommand(2)), device.lastFrame());

        Switch warm = s.view(R.id.sw_warm);
        warm.setChecked(true);
        idle();
        assertEquals("加热功能打开", ShadowToast.getTextOfLatestToast());
        warm.setChecked(false);
        idle();
        assertEquals("加热功能关闭", ShadowToast.getTextOfLatestToast());

        // pause: level 0, then PAUSE a second later
        s.tap(R.id.ll_start);
        waitFor(() -> frame(Command.PAUSE).equals(device.lastFrame()));
        idle();
        assertEquals("01", device.getStatus());
        assertEquals("0", s.text(R.id.tv_level));
        assertEquals(s.string(R.string.tips_continue), s.text(R.id.tv_start_use));
        assertTrue(s.countDown.isPause());

        // resume ramps back up one step a second: 0, RESUME, 1, 2, then the level again
        int before = device.received.size();
        s.tap(R.id.ll_start);
        idleFor(5);
        List<String> ramp = new ArrayList<>(device.received.subList(before, device.received.size()));
        assertEquals(List.of(frame(Command.getWavePowerCommand(0)), frame(Command.RESUME),
                frame(Command.getWavePowerCommand(1)), frame(Command.getWavePowerCommand(2)),
                frame(Command.getWavePowerCommand(2))), ramp);
        assertEquals("2", s.text(R.id.tv_level));
        assertEquals("00", device.getStatus());
        assertFalse(s.countDown.isPause());

        s.tap(R.id.iv_disconnect);
        confirm(dialog());
        assertEquals(frame(Command.STOP), device.lastFrame());
        assertEquals("0", s.text(R.id.tv_level));
        assertEquals("--:--", s.text(R.id.tv_countdown));
        assertEquals(s.string(R.string.massager_start), s.text(R.id.tv_start_use));
        assertEquals(View.GONE, s.view(R.id.iv_disconnect).getVisibility());
        assertFalse(MyApplication.isMassagaRun());
        assertFalse(s.countDown.isStart());
    }
}
