/*
 * Opens MassagerActivity through ScreenSupport and checks several things. Control number 1 shows
 * SingleControlFragment and 2 shows DoubleControlFragment. The grid lists four position names from
 * the rule's server, or three built-in ones when the server is stopped. Tapping a row fills the
 * name and symptoms. A sticky ChangeDeviceEvent, or a new intent, replaces the shown screen, and a
 * Bluetooth-off broadcast raises a dialog that cannot be cancelled.
 */
package com.fendarel.ksdb.massager;

import static com.fendarel.ksdb.AppHost.idleUntil;
import static com.fendarel.ksdb.massager.ScreenSupport.openMassager;
import static com.fendarel.ksdb.massager.ScreenSupport.tapRow;
import static com.fendarel.ksdb.massager.ScreenSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendarel.ksdb.R;
import com.fendarel.ksdb.util.eventbus.ChangeDeviceEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MassagerScreensTest {
    /**
     * Rule whose server supplies the position list; stopping it forces the built-in fallback.
     */
    @Rule
    public final ScreenSupport mSupport = new ScreenSupport();

    /** the names the position grid shows, once it holds count rows */
    private static List<String> positions(MassagerActivity activity, int count) throws Exception {
        // Waits for exactly count rows, then reads each row's tv_name in layout order.
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        idleUntil(() -> list.getChildCount() == count);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            names.add(text(list.getChildAt(i), R.id.tv_name));
        }
        return names;
    }

    @Test
    public void singleAndDoubleScreensShowTheServersPositions() throws Exception {
        // The numbers match the picker's first tile, controlNumber 1 and type 1, which expects the
        // single-control fragment.
        MassagerActivity single = openMassager("单控抗衰", 1, 1).get();
        // The platform FragmentManager is queried, so the fragments live there rather than in a
        // support manager.
        assertTrue(single.getFragmentManager().findFragmentById(R.id.content) instanceof SingleControlFragment);
        assertEquals("单控抗衰", text(single, R.id.tv_title));
        assertEquals("[抗皱, 淡斑, 抗衰, 提拉]", positions(single, 4).toString());

        MassagerActivity twin = openMassager("双控抗衰", 2, 2).get();
        assertTrue(twin.getFragmentManager().findFragmentById(R.id.content) instanceof DoubleControlFragment);
        assertEquals("[抗皱, 淡斑, 抗衰, 提拉]", positions(twin, 4).toString());
    }

    @Test
    public void withTheServerDownBothScreensShowTheBuiltInThree() throws Exception {
        // The server is stopped before any screen opens, so both screens fall back to the three
        // built-in names instead of the server's four.
        mSupport.server.stop();
        assertEquals("[抗皱, 淡斑, 抗衰]", positions(openMassager("单控抗衰", 1, 1).get(), 3).toString());
        assertEquals("[抗皱, 淡斑, 抗衰]", positions(openMassager("双控抗衰", 2, 2).get(), 3).toString());
    }

    @Test
    public void aPickedPositionShowsItsNameAndSymptoms() throws Exception {
        MassagerActivity activity = openMassager("单控抗衰", 1, 1).get();
        // Taps the fourth of the four rows (index 3), which the grid lists as 提拉.
        tapRow(activity.findViewById(R.id.recyclerview), 4, 3);
        assertEquals("提拉", text(activity, R.id.tv_program));
        assertEquals("提拉轮廓，紧致下颌", text(activity, R.id.tv_symptoms));
    }

    @Test
    public void aChangeDeviceEventSwapsTheFragment() throws Exception {
        MassagerActivity activity = openMassager("单控抗衰", 1, 1).get();
        // Posted sticky, the way the picker leaves it; idling the looper lets the main-thread
        // subscriber swap the fragment.
        EventBus.getDefault().postSticky(new ChangeDeviceEvent("双控补水", 2, 4));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content) instanceof DoubleControlFragment);
        assertEquals("双控补水", text(activity, R.id.tv_title));
    }

    @Test
    public void aChoiceFromThePickerReplacesTheRunningScreen() throws Exception {
        ActivityController<MassagerActivity> controller = openMassager("单控抗衰", 1, 1);
        MassagerActivity activity = controller.get();
        assertEquals("单控抗衰", text(activity, R.id.tv_title));

        // DevicesSelectActivity's choice reaches the running (singleTask) screen
        EventBus.getDefault().postSticky(new ChangeDeviceEvent("单控补水", 1, 3));
        controller.newIntent(new Intent(activity, MassagerActivity.class).putExtra("title", "单控补水")
                .putExtra("controlNumber", 1).putExtra("devices_type", 3));
        shadowOf(Looper.getMainLooper()).idle();
        // A single child in the content container shows that the new fragment replaced the old one
        // instead of being added beside it.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.content)).getChildCount());
        assertEquals("单控补水", text(activity, R.id.tv_title));
    }

    @Test
    public void bluetoothSwitchedOffShowsTheDialog() throws Exception {
        MassagerActivity activity = openMassager("单控抗衰", 1, 1).get();
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // Runs the main looper so the broadcast reaches the receiver and the dialog gets shown.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.ble_close_tip),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Not cancelable, so back or an outside tap cannot dismiss the dialog.
        assertFalse(shadowOf(dialog).isCancelable());
    }
}
