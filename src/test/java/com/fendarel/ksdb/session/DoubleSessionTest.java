package com.fendarel.ksdb.session;

import static com.fendarel.ksdb.AppHost.call;
import static com.fendarel.ksdb.AppHost.idleUntil;
import static com.fendarel.ksdb.session.MassagerScreen.confirm;
import static com.fendarel.ksdb.session.MassagerScreen.dialog;
import static com.fendarel.ksdb.session.MassagerScreen.frame;
import static com.fendarel.ksdb.session.MassagerScreen.idle;
import static com.fendarel.ksdb.session.MassagerScreen.idleFor;
import static com.fendarel.ksdb.session.MassagerScreen.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ble.ble.BleService;
import com.fendarel.ksdb.R;
import com.fendarel.ksdb.massager.command.Command;
import com.fendarel.ksdb.massager.hotprogram.HotProgramActivity;
import com.fendarel.ksdb.util.BleUUIDS;
import com.fendarel.ksdb.util.LeProxy;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import device.MassagerDevice;
import fenrolix.com.taxilibrary.network.http.HttpService;

/** The double screen: two devices in one session, and the vendor SDK's path through LeProxy. */
@RunWith(RobolectricTestRunner.class)
public class DoubleSessionTest {
    @Rule
    public final MassagerScreen s = new MassagerScreen();
    private final MassagerDevice left = new MassagerDevice("IM07", "00:11:22:33:44:01");
    private final MassagerDevice right = new MassagerDevice("IM07", "00:11:22:33:44:02");
    /** What the app's worker threads throw: on a phone, that ends the app. */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void catchCrashes() {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
    }

    @After
    public void releaseCrashes() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** The user opens 双控抗衰 with both IM07 switched on. */
    private void openAntiAgeing() throws Exception {
        left.powerOn();
        right.powerOn();
        s.open("双控抗衰", 2, 2);
    }

    /** The user starts and picks both IM07; they are set up and the session runs. */
    private void startBoth() {
        side(R.id.double_device_control_1, R.id.iv_start_use).performClick();
        idleFor(1);
        s.pickDevice(left.getAddress());
        idleFor(1);
        s.pickDevice(right.getAddress());
        idleUntil(() -> s.countDown.isStart());
    }

    /** Waits for the pause worker, which writes PAUSE a second after the tap, to finish. */
    private void paused(int from) throws InterruptedException {
        idleUntil(() -> left.received.lastIndexOf(frame(Command.PAUSE)) >= from || !crashes.isEmpty());
        Thread.sleep(300);
        idle();
    }

    private View side(int panel, int id) {
        return s.view(panel).findViewById(id);
    }

    private String text(int panel, int id) {
        return ((TextView) side(panel, id)).getText().toString();
    }

    /** The user picks the first DIY program of the first position from the hot list. */
    private void pickDiyProgram() throws Exception {
        s.pause();
        HotProgramActivity hot = Robolectric.buildActivity(HotProgramActivity.class,
                new Intent(s.app, HotProgramActivity.class).putExtra("POSITION", "1")).setup().get();
        RecyclerView list = hot.findViewById(R.id.rv_program);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(hot.isFinishing());
        s.resume();
    }

    @Test
    public void twoDevicesRunADiyProgramAndTheirUseReachesTheServer() throws Exception {
        openAntiAgeing();
        pickDiyProgram();
        startBoth();

        for (MassagerDevice d : new MassagerDevice[]{left, right}) {
            assertEquals(frame(Command.CHECK_POWER), d.received.get(0));
            assertTrue(d.received.contains(frame(Command.CHECK)));
            assertTrue(d.received.contains(frame(Command.getCommand(1))));
            assertTrue(d.received.contains(frame(Command.RESUME)));
        }
        assertEquals(s.string(R.string.device_connect_nor), text(R.id.double_device_1, R.id.tv_device_connect));
        assertEquals(s.string(R.string.device_connect_nor), text(R.id.double_device_2, R.id.tv_device_connect));
        assertEquals("设备名称:IM07", text(R.id.double_device_2, R.id.tv_device_name));

        // each side's level goes to its own device
        side(R.id.double_device_control_2, R.id.iv_plus).performClick();
        idle();
        assertEquals("1", text(R.id.double_device_2, R.id.tv_level));
        assertEquals(frame(Command.getWavePowerCommand(1)), right.lastFrame());
        assertNotEquals(frame(Command.getWavePowerCommand(1)), left.lastFrame());

        // the five-minute program logged both devices' use and counted the DIY program
        JsonObject tasks = JsonParser.parseString(call(cb -> HttpService.getInstance().getRedTaskList(cb)).toString()).getAsJsonObject();
        assertTrue(tasks.getAsJsonArray("returnList").get(1).getAsJsonObject().get("taskCount").getAsInt() >= 2);
        JsonObject site = JsonParser.parseString(call(cb -> HttpService.getInstance().getSite("3", cb)).toString()).getAsJsonObject();
        for (JsonElement fangAn : site.getAsJsonArray("fangAn")) {
            if ("1".equals(fangAn.getAsJsonObject().get("nameFlag").getAsString())) {
                assertTrue(fangAn.getAsJsonObject().get("count").getAsInt() > 120);
            }
        }

        s.tap(R.id.iv_disconnect_double);
        confirm();
        assertEquals(frame(Command.STOP), left.lastFrame());
        assertEquals(frame(Command.STOP), right.lastFrame());
        assertEquals("0", text(R.id.double_device_2, R.id.tv_level));
    }

    @Test
    public void aShortReplyAndALinkBackAfterTheOtherIsSwitchedOffKeepTheAppRunning() throws Exception {
        openAntiAgeing();
        startBoth();
        // the four-byte set-up reply is taken as set up: both are told to run
        int from = left.received.size();
        left.report("0F 0F 00 0B");
        idle();
        assertTrue(left.received.lastIndexOf(frame(Command.RESUME)) >= from);

        // while paused, the right link drops and is looked for; the left is switched off, which
        // ends the session and clears the list; then the right comes back
        from = left.received.size();
        side(R.id.double_device_control_1, R.id.iv_start_use).performClick();
        paused(from);
        right.loseLink();
        idle();
        left.shutdown();
        idleFor(2);
        assertTrue(right.isConnected());
        assertEquals(s.string(R.string.device_connect_no), text(R.id.double_device_1, R.id.tv_device_connect));
    }

    @Test
    public void aResumeGivesEachSideItsLevelAndAPauseLeftAtOnceKeepsTheAppRunning() throws Exception {
        openAntiAgeing();
        startBoth();
        side(R.id.double_device_control_2, R.id.iv_plus).performClick();
        idle();
        View start = side(R.id.double_device_control_1, R.id.iv_start_use);
        start.performClick();
        paused(left.received.size());
        int from = right.received.size();
        start.performClick();
        idleFor(5);
        assertTrue(right.received.subList(from, right.received.size()).contains(frame(Command.getWavePowerCommand(1))));
        assertEquals("1", text(R.id.double_device_2, R.id.tv_level));

        // paused, and the screen left within the pause worker's second
        from = left.received.size();
        start.performClick();
        s.reopen();
        paused(from);
        assertTrue(crashes.isEmpty());
    }

    @Test
    public void theVendorLinkReachesTheScreenThroughThePresenter() throws Exception {
        openAntiAgeing();
        // MassagerActivity started the vendor BleService and handed its binder to LeProxy
        assertEquals(BleService.class.getName(), shadowOf(s.app).getNextStartedService().getComponent().getClassName());
        BleService vendor = LeProxy.getInstance().getmBleService();
        assertNotNull(vendor);

        left.attach(vendor);
        idle();
        assertEquals(s.string(R.string.device_connect_nor), text(R.id.double_device_1, R.id.tv_device_connect));

        LeProxy.getInstance().send(left.getAddress(), BleUUIDS.SM_PRIMARY_SERVICE, BleUUIDS.SM_CHARACTERS[0],
                new byte[]{0x0F, 0x0F, 0x00, 0x07, 0x01, 0x00, 0x00, 0x00, 0x0D, 0x0A}, false);
        idle();
        assertEquals(frame(Command.CHECK_POWER), left.lastFrame());
        assertEquals(s.string(R.string.battery_power), text(R.id.double_device_1, R.id.tv_power));
        ImageView battery = (ImageView) side(R.id.double_device_1, R.id.iv_battery);
        assertEquals(R.mipmap.icon_battery_3, shadowOf(battery.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void twoFirstGenerationHostsAreSetUpTakeTheirOwnLevelAndEndWhenTheTimeRunsOut() throws Exception {
        MassagerDevice first = new MassagerDevice("DMK", "00:11:22:33:44:11");
        MassagerDevice second = new MassagerDevice("DMK", "00:11:22:33:44:12");
        first.powerOn();
        second.powerOn();
        s.open("双控补水", 2, 4);
        side(R.id.double_device_control_1, R.id.iv_start_use).performClick();
        idleFor(1);
        s.pickDevice("001122334411");               // a DMK is listed by its MAC without colons
        idleFor(1);
        s.pickDevice("001122334412");
        idleFor(5);

        // both reported set up by the 25-minute set-up frame; device 0's frames drive the timer
        String setUp = "0000000000" + "0101" + "19" + "00" + "08" + "000100000000000000";
        assertTrue(first.received.contains(setUp));
        assertTrue(second.received.contains(setUp));
        assertEquals(s.string(R.string.massge_device_init), message(dialog()));
        assertFalse(dialog().isShowing());
        assertTrue(text(R.id.double_device_1, R.id.tv_countdown).startsWith("24:5"));
        assertEquals("设备名称:001122334412", text(R.id.double_device_2, R.id.tv_device_name));

        // the right panel's level reaches the second device alone, which reports it back
        side(R.id.double_device_control_2, R.id.iv_plus).performClick();
        idleFor(2);
        assertEquals("0000000000" + "0100" + "19" + "14" + "08" + "000100000000000000", second.lastFrame());
        assertEquals(setUp, first.lastFrame());
        assertEquals("1", text(R.id.double_device_2, R.id.tv_level));
        assertEquals("0", text(R.id.double_device_1, R.id.tv_level));

        // paused at 0 on the left and 1 on the right, and resumed: each host gets its own level back
        View start = side(R.id.double_device_control_1, R.id.iv_start_use);
        start.performClick();
        idleFor(1);
        start.performClick();
        idleFor(2);
        assertTrue(second.lastFrame().startsWith("0000000000" + "0100" + "19" + "14"));
        assertEquals("1", text(R.id.double_device_2, R.id.tv_level));

        // the hosts count the 25 minutes down; at one second left the session ends and both are closed
        idleFor(24 * 60 + 30);
        assertTrue(text(R.id.double_device_1, R.id.tv_countdown).startsWith("00:"));
        assertEquals("1", text(R.id.double_device_2, R.id.tv_level));
        idleFor(30);
        assertEquals("按摩结束", message(dialog()));
        assertEquals("--:--", text(R.id.double_device_1, R.id.tv_countdown));
        assertEquals("0", text(R.id.double_device_2, R.id.tv_level));
        for (MassagerDevice d : new MassagerDevice[]{first, second}) {
            assertEquals("0000000000" + "0000" + "19" + "00" + "00" + "000100000000000000", d.lastFrame());
        }
    }

    /** The double screen's link writes one frame at a time, as a radio takes them: frames in a row and a batch all arrive. */
    @Test
    public void framesSentInARowAllReachTheDevice() throws Exception {
        left.oneWriteAtATime = true;
        left.powerOn();
        s.bleService.connect(left.getAddress(), 2);
        idle();
        s.bleService.send(left.getAddress(), Command.CHECK_POWER);
        s.bleService.send(left.getAddress(), Command.CHECK);
        s.bleService.sendComm(left.getAddress(), List.of(Command.PAUSE, Command.RESUME, Command.STOP));
        idle();
        assertEquals(List.of(frame(Command.CHECK_POWER), frame(Command.CHECK), frame(Command.PAUSE),
                frame(Command.RESUME), frame(Command.STOP)), left.received);
    }

    @Test
    public void bluetoothTurnedOffWithOneHostPickedEndsTheSessionAndNotTheApp() throws Exception {
        MassagerDevice first = new MassagerDevice("DMK", "00:11:22:33:44:11");
        first.powerOn();
        s.open("双控补水", 2, 4);
        side(R.id.double_device_control_1, R.id.iv_start_use).performClick();
        idleFor(1);
        s.pickDevice("001122334411");
        idleFor(1);
        assertTrue(first.isConnected());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        s.activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idleUntil(() -> !first.isConnected());   // the end's worker drops the link
        Thread.sleep(300);
        assertTrue(crashes.isEmpty());
    }
}
