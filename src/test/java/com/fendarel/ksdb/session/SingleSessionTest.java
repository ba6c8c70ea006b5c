/*
 * Plays a massage on the single-device control screen. Each test starts with a powered IM07 device
 * and the screen opened on program 水光熨斗. Sessions are started the way a user does it, by tapping
 * start, picking the device from the search list and waiting for the countdown. The tests then
 * drive taps, device events and looper time. They check two things: the frames the device
 * received, compared as frame(Command...) strings in order or as lastFrame, and what the screen
 * shows. idleUntil is used wherever the number of looper steps is not fixed, such as the connect
 * handshake or the delayed PAUSE.
 */
package com.fendarel.ksdb.session;

import static com.fendarel.ksdb.AppHost.idleUntil;
import static com.fendarel.ksdb.session.MassagerScreen.confirm;
import static com.fendarel.ksdb.session.MassagerScreen.dialog;
import static com.fendarel.ksdb.session.MassagerScreen.frame;
import static com.fendarel.ksdb.session.MassagerScreen.idle;
import static com.fendarel.ksdb.session.MassagerScreen.idleFor;
import static com.fendarel.ksdb.session.MassagerScreen.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import com.fendarel.ksdb.MyApplication;
import com.fendarel.ksdb.R;
import com.fendarel.ksdb.massager.command.Command;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.MassagerDevice;
import fenrolix.com.taxilibrary.utils.basic.PreferencesUtils;

/** A massage on the single screen against the device stand-in, as the user taps it. */
@RunWith(RobolectricTestRunner.class)
public class SingleSessionTest {
    @Rule
    public final MassagerScreen s = new MassagerScreen();
    /**
     * A new device per test, powered on before the screen opens so the scan can find it.
     */
    private MassagerDevice device;

    @Before
    public void setUp() throws Exception {
        device = new MassagerDevice("IM07", "00:11:22:33:44:55");
        device.powerOn();
        s.open("水光熨斗", 1, 1);
    }

    private int batteryIcon() {
        // The resource id the battery drawable was created from, so it can be compared with
        // R.mipmap icon ids.
        return shadowOf(((ImageView) s.view(R.id.iv_battery)).getDrawable()).getCreatedFromResId();
    }

    /** Start, pick the device from the list, and let it initialise. */
    private void startSession() throws Exception {
        s.tap(R.id.ll_start);
        // The first tap opens the search dialog. The second of idling lets the scan list the
        // device before it is picked.
        assertEquals(s.string(R.string.seach_bluetooth), message(dialog()));
        idleFor(1);
        s.pickDevice("IM07");
        // The session counts as started once the countdown is running, which happens only after
        // the device has answered the handshake.
        idleUntil(() -> s.countDown.isStart());
    }

    @Test
    public void aSessionRunsFromStartToDisconnect() throws Exception {
        // The item at position 1 selects program 淡斑.
        s.tapPosition(1);
        assertEquals("淡斑", s.text(R.id.tv_program));

        startSession();
        // The handshake opens with CHECK_POWER and then CHECK. RESUME only has to appear somewhere
        // after them.
        assertEquals(frame(Command.CHECK_POWER), device.received.get(0));
        assertEquals(frame(Command.CHECK), device.received.get(1));
        assertTrue(device.received.contains(frame(Command.RESUME)));
        assertEquals("设备名称:IM07", s.text(R.id.tv_device_name));
        assertEquals(s.string(R.string.device_connect_nor), s.text(R.id.tv_device_connect));
        // The device's default charge maps to the full icon, icon_battery_3.
        assertEquals(R.mipmap.icon_battery_3, batteryIcon());
        assertEquals("20:00", s.text(R.id.tv_countdown));
        assertTrue(MyApplication.isMassagaRun());

        // the level buttons wait for the write to be echoed before the next step
        s.view(R.id.iv_plus).performClick();
        // performClick does not run the looper, so the button is still locked while the write
        // waits for its echo.
        assertFalse(s.view(R.id.iv_plus).isClickable());
        idle();
        assertTrue(s.view(R.id.iv_plus).isClickable());
        s.tap(R.id.iv_plus);
        s.tap(R.id.iv_plus);
        s.tap(R.id.iv_sub);
        // Three taps up and one down leave the level at 2, and the last frame sent is the level-2
        // command.
        assertEquals("2", s.text(R.id.tv_level));
        assertEquals(frame(Command.getWavePowerCommand(2)), device.lastFrame());

        Switch warm = s.view(R.id.sw_warm);
        warm.setChecked(true);
        idle();
        // Each switch change is answered by a toast once the looper has run.
        assertEquals("加热功能打开", ShadowToast.getTextOfLatestToast());
        warm.setChecked(false);
        idle();
        assertEquals("加热功能关闭", ShadowToast.getTextOfLatestToast());

        // pause: level 0, then PAUSE a second later
        s.tap(R.id.ll_start);
        // PAUSE is sent one second after level 0, from another thread, so the test waits for it as
        // the device's last frame instead of idling a fixed time.
        idleUntil(() -> frame(Command.PAUSE).equals(device.lastFrame()));
        idle();
        // After PAUSE the device reports status "01". It reads "00" while running and "02" after
        // STOP.
        assertEquals("01", device.getStatus());
        assertEquals("0", s.text(R.id.tv_level));
        assertEquals(s.string(R.string.tips_continue), s.text(R.id.tv_start_use));
        assertTrue(s.countDown.isPause());

        // resume ramps back up one step a second: 0, RESUME, 1, 2, then the level again
        int before = device.received.size();
        s.tap(R.id.ll_start);
        // Five seconds covers the one-step-a-second ramp: level 0, RESUME, level 1, level 2, and
        // then level 2 again.
        idleFor(5);
        List<String> ramp = new ArrayList<>(device.received.subList(before, device.received.size()));
        assertEquals(List.of(frame(Command.getWavePowerCommand(0)), frame(Command.RESUME),
                frame(Command.getWavePowerCommand(1)), frame(Command.getWavePowerCommand(2)),
                frame(Command.getWavePowerCommand(2))), ramp);
        assertEquals("2", s.text(R.id.tv_level));
        assertEquals("00", device.getStatus());
        assertFalse(s.countDown.isPause());

        s.tap(R.id.iv_disconnect);
        // Disconnecting asks for confirmation first. Once confirmed, STOP is sent and the screen
        // returns to its not-started state.
        confirm();
        assertEquals(frame(Command.STOP), device.lastFrame());
        assertEquals("0", s.text(R.id.tv_level));
        assertEquals("--:--", s.text(R.id.tv_countdown));
        assertEquals(s.string(R.string.massager_start), s.text(R.id.tv_start_use));
        assertEquals(View.GONE, s.view(R.id.iv_disconnect).getVisibility());
        assertFalse(MyApplication.isMassagaRun());
        assertFalse(s.countDown.isStart());
    }

    @Test
    public void theCountdownGoesDownWhileRunningAndHoldsWhilePaused() throws Exception {
        startSession();
        assertEquals("20:00", s.text(R.id.tv_countdown));
        idleFor(30); // within a second: the device's echo restarts it off the whole second
        // Thirty seconds from 20:00 gives 19:30, or 19:31 when the restart off the echo lost part
        // of a second.
        assertTrue(List.of("19:30", "19:31").contains(s.text(R.id.tv_countdown)));

        s.tap(R.id.ll_start);
        idleUntil(() -> frame(Command.PAUSE).equals(device.lastFrame()));
        idle();
        String paused = s.text(R.id.tv_countdown);
        idleFor(10);
        // While paused, ten seconds pass without the countdown text changing.
        assertEquals(paused, s.text(R.id.tv_countdown));
    }

    @Test
    public void theCountdownsEndStopsTheSession() throws Exception {
        startSession();
        // The countdown runs 20:00, which is 1200 seconds. One second more lets its end fire and
        // send STOP.
        idleFor(1201);
        assertEquals(frame(Command.STOP), device.lastFrame());
        assertEquals("02", device.getStatus());
        assertEquals("--:--", s.text(R.id.tv_countdown));
        assertEquals(View.GONE, s.view(R.id.ll_level).getVisibility());
        assertFalse(MyApplication.isMassagaRun());
    }

    @Test
    public void aDropFramePausesAndShowsTheDialogAndLowPowerEmptiesTheBattery() throws Exception {
        startSession();
        device.drop();
        idle();
        // A drop frame from the device brings up the drop dialog at once. The pause follows on the
        // same delayed path as a tapped pause.
        Dialog drop = dialog();
        assertTrue(drop.isShowing());
        assertEquals(s.string(R.string.massge_device_drop), message(drop));
        idleUntil(() -> frame(Command.PAUSE).equals(device.lastFrame()));
        idle();
        assertTrue(s.countDown.isPause());
        assertEquals(s.string(R.string.tips_continue), s.text(R.id.tv_start_use));

        // the electrodes back on the skin resume it
        device.affix();
        idle();
        assertEquals(frame(Command.RESUME), device.lastFrame());
        assertFalse(s.countDown.isPause());

        // A low-power frame empties the battery icon even while a session is running.
        device.lowPower();
        idle();
        assertEquals(R.mipmap.icon_battery_0, batteryIcon());
    }

    @Test
    public void aBatteryBelowTheLimitRefusesTheStart() throws Exception {
        // A charge of 10 reads as the empty icon, and the start tap is refused with the low-power
        // dialog.
        device.setBattery(10);
        startSession();
        assertEquals(R.mipmap.icon_battery_0, batteryIcon());
        s.tap(R.id.iv_disconnect);
        confirm();

        // Frames counted before the start tap, so the assertion sees only what the refused start
        // sent, which is STOP alone.
        int sent = device.received.size();
        s.tap(R.id.ll_start);
        assertEquals(s.string(R.string.massge_power_little), message(dialog()));
        assertEquals(List.of(frame(Command.STOP)), device.received.subList(sent, device.received.size()));
        assertFalse(s.countDown.isStart());

        // switched off, charged and on again: a new link, whose own charge counts
        device.shutdown();
        // The shutdown is processed before the charge changes, so the new charge belongs to a new
        // link and not the old one.
        idle();
        device.setBattery(90);
        device.powerOn();
        startSession();
        assertEquals(R.mipmap.icon_battery_3, batteryIcon());
    }

    @Test
    public void leavingWithinThePausesSecondStillSendsIt() throws Exception {
        startSession();
        s.tap(R.id.ll_start);
        // the pause thread: level 0 now, PAUSE after a second's sleep
        Thread[] pause = new Thread[1];
        // Polls until the pause thread is found. The one-element array lets the lambda store it,
        // since a lambda can only capture effectively final locals.
        idleUntil(() -> (pause[0] = pauseThread()) != null);
        Throwable[] crash = new Throwable[1];
        // Records any exception the thread throws after the screen is closed, so the assertNull
        // below fails on a crash.
        pause[0].setUncaughtExceptionHandler((t, e) -> crash[0] = e);
        s.close();
        // Waits up to five seconds for the thread's one-second sleep to end and PAUSE to go out.
        pause[0].join(5000);
        assertNull(crash[0]);
        assertTrue(device.received.contains(frame(Command.PAUSE)));
    }

    private static Thread pauseThread() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Matches a thread with a frame in SingleControlFragment anywhere in its stack. The
            // first match found is returned, or null when there is none.
            if (Arrays.toString(t.getStackTrace()).contains("SingleControlFragment")) {
                return t;
            }
        }
        return null;
    }

    @Test
    public void aLostLinkReconnectsToTheSameAddressAndShutdownEndsIt() throws Exception {
        startSession();
        BluetoothDevice bt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.getAddress());
        device.loseLink();
        idle();
        // Right after the loss the screen shows the device as not connected.
        assertEquals(s.string(R.string.device_connect_no), s.text(R.id.tv_device_connect));
        assertFalse(device.isConnected());

        idleFor(1);
        assertTrue(device.isConnected());
        // A second later a second GATT link to the same address is up, and the running session
        // carries on with its buttons usable.
        assertEquals(2, shadowOf(bt).getBluetoothGatts().size());
        assertEquals(s.string(R.string.device_connect_nor), s.text(R.id.tv_device_connect));
        assertTrue(s.view(R.id.iv_plus).isClickable());
        assertTrue(s.countDown.isStart());

        device.shutdown();
        idle();
        // A device shutdown shows the shutdown dialog and ends the session, instead of triggering
        // a reconnect.
        assertEquals(s.string(R.string.massge_shutdown), message(dialog()));
        assertFalse(device.isConnected());
        assertEquals(s.string(R.string.device_connect_no), s.text(R.id.tv_device_connect));
        assertFalse(MyApplication.isMassagaRun());
        assertFalse(s.countDown.isStart());
    }

    @Test
    public void theLastDeviceIsOfferedWhenTheScreenOpens() throws Exception {
        // Saving the address under MASSAGER_LAST_DEVICE before reopening makes the screen offer
        // that device by name.
        PreferencesUtils.putString("MASSAGER_LAST_DEVICE", device.getAddress());
        s.reopen();
        idleFor(1);
        assertEquals("是否连接上次使用的设备IM07", message(dialog()));
        confirm();
        idleUntil(() -> s.countDown.isStart());
        assertEquals("设备名称:IM07", s.text(R.id.tv_device_name));
        assertEquals("抗皱", s.text(R.id.tv_program));
    }
}
