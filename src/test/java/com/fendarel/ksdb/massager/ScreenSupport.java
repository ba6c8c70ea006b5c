/*
 * Supplies the JUnit rule and view helpers for the massager screen tests. before clears EventBus
 * sticky events, runs AppHost's setup, signs in with a fixed phone number, grants the location and
 * Bluetooth permissions, and switches the shadow Bluetooth adapter on. after clears sticky events
 * again before AppHost tears down. The static helpers open MassagerActivity with the extras
 * DevicesSelectActivity sends, tap RecyclerView rows once they exist, and read TextView text.
 */
package com.fendarel.ksdb.massager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendarel.ksdb.AppHost;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the massager screens need around them in a test, as the start provides it: the app's host
 * with a signed-in user, Bluetooth on and the permissions granted.
 */
public final class ScreenSupport extends AppHost {
    private static final String PHONE = "13800000005";

    @Override
    protected void before() throws Exception {
        // Sticky events live in the process-wide default bus, so one left by an earlier test would
        // reach the screens opened here.
        EventBus.getDefault().removeAllStickyEvents();
        super.before();
        signIn(PHONE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Override
    protected void after() {
        EventBus.getDefault().removeAllStickyEvents();
        super.after();
    }

    /** the massager screen as DevicesSelectActivity opens it */
    public static ActivityController<MassagerActivity> openMassager(String title, int controlNumber, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MassagerActivity.class)
                .putExtra("title", title).putExtra("controlNumber", controlNumber).putExtra("devices_type", type);
        ActivityController<MassagerActivity> controller = Robolectric.buildActivity(MassagerActivity.class, intent).setup();
        // Runs the work queued on the main looper during setup, so views are filled before a test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** waits until the list holds count rows, then taps row position */
    public static void tapRow(final RecyclerView list, int count, int position) {
        // findViewHolderForAdapterPosition finds only children that have been laid out, so both
        // the item count and the child count must reach count; otherwise the holder is null and
        // the click throws.
        idleUntil(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both overloads cast the found view, so an id that is not a TextView throws
     * ClassCastException.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
