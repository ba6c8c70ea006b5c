package com.fendarel.ksdb.session;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendarel.ksdb.AppHost;
import com.fendarel.ksdb.MyApplication;
import com.fendarel.ksdb.massager.MassagerActivity;
import com.fendarel.ksdb.massager.SelectPositionAdapter;
import com.fendarel.ksdb.util.LeProxy;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * What the session tests share, as their rule: the app's host with a signed-in user, Bluetooth and
 * location on, the massager screen opened as DevicesSelectActivity opens it, and the user's taps.
 */
final class MassagerScreen extends AppHost {
    final Application app = RuntimeEnvironment.getApplication();
    MassagerActivity activity;
    private ActivityController<MassagerActivity> controller;

    @Override
    protected void before() throws Exception {
        // app-wide state outlives a test in the same JVM
        EventBus.getDefault().removeAllStickyEvents();
        MyApplication.setIsMassagaRun(false);
        MyApplication.setIsClickForUser(false);
        SelectPositionAdapter.positionBeanList = null;
        java.lang.reflect.Field proxy = LeProxy.class.getDeclaredField("instance");
        proxy.setAccessible(true);
        proxy.set(null, null);

        super.before();
        signIn("13800000066");

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** controlNumber 1 opens the single screen, 2 the double one; the positions come from the server. */
    MassagerActivity open(String title, int controlNumber, int devicesType) throws Exception {
        Intent intent = new Intent(app, MassagerActivity.class).putExtra("title", title)
                .putExtra("controlNumber", controlNumber).putExtra("devices_type", devicesType);
        controller = Robolectric.buildActivity(MassagerActivity.class, intent).setup();
        activity = controller.get();
        RecyclerView positions = view(com.fendarel.ksdb.R.id.recyclerview);
        idleUntil(() -> positions.getAdapter().getItemCount() > 0);
        return activity;
    }

    /** The user leaves the screen and opens it again. */
    void reopen() throws Exception {
        Intent intent = activity.getIntent();
        controller.pause().stop().destroy();
        open(intent.getStringExtra("title"), intent.getIntExtra("controlNumber", 1), intent.getIntExtra("devices_type", 1));
    }

    /** The massager screen goes behind another screen, and comes back. */
    void pause() {
        controller.pause();
    }

    void resume() {
        controller.resume();
        idle();
    }

    /** The screen goes away: finished, or taken by the system. */
    void close() {
        controller.pause().stop().destroy();
        controller = null;
    }

    @Override
    protected void after() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        idle();
        super.after();
    }

    @SuppressWarnings("unchecked")
    <V extends View> V view(int id) {
        return (V) activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** A tap as the user gives it; ButterKnife takes one click per looper turn. */
    void tap(int id) {
        assertTrue(view(id).performClick());
        idle();
    }

    void tapPosition(int index) {
        RecyclerView positions = view(com.fendarel.ksdb.R.id.recyclerview);
        positions.measure(0, 0);
        positions.layout(0, 0, 1080, 1920);
        positions.findViewHolderForAdapterPosition(index).itemView.performClick();
        idle();
    }

    /** Picks the device of this name or address from the device list popup. */
    void pickDevice(String name) {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(com.fendarel.ksdb.R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(com.fendarel.ksdb.R.id.tv_device_name)).getText().toString())
                    || name.equals(((TextView) row.findViewById(com.fendarel.ksdb.R.id.tv_address)).getText().toString())) {
                list.performItemClick(row, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** A Command frame as the device receives it. */
    static String frame(String command) {
        return command.replace(" ", "");
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the positive button of the dialog on top, a platform or an AppCompat one. */
    static void confirm() {
        Dialog d = dialog();
        if (d instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
    }

    /** The text of a platform dialog (the progress) or of an AppCompat one. */
    static String message(Dialog dialog) {
        if (dialog instanceof android.app.AlertDialog) {
            return shadowOf((android.app.AlertDialog) dialog).getMessage().toString();
        }
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    String string(int id) {
        return app.getString(id);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
