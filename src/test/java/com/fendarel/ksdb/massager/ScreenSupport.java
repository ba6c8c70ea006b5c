package com.fendarel.ksdb.massager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ble.ble.BleService;
import com.fendarel.ksdb.service.MyBleService;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import backend.BackendServer;
import fenrolix.com.taxilibrary.AccessLayerHost;
import fenrolix.com.taxilibrary.DeviceInfo;
import fenrolix.com.taxilibrary.bean.ResponseCommonParamsBean;
import fenrolix.com.taxilibrary.network.biz.NetworkCallback;
import fenrolix.com.taxilibrary.network.http.HttpService;

/**
 * What the massager screens need around them in a test, as the start provides it: the server stand-in
 * with a signed-in user, the app's services registered for bindService, Bluetooth on and the
 * permissions granted.
 */
public final class ScreenSupport {
    private static final String PHONE = "13800000005";

    private ScreenSupport() {
    }

    /** starts the server stand-in, points HttpService at it and signs in */
    public static BackendServer start() throws Exception {
        EventBus.getDefault().removeAllStickyEvents();
        BackendServer server = BackendServer.start();
        AccessLayerHost.getInstance().setHttpHost(server.host());
        final boolean[] done = new boolean[1];
        HttpService.getInstance().loginMessageCode(PHONE, answer(done));
        waitFor(() -> done[0]);
        done[0] = false;
        HttpService.getInstance().loginWithMessage(PHONE, server.codeFor(PHONE), answer(done));
        waitFor(() -> done[0]);

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        register(app, CountDownService.class);
        register(app, MyBleService.class);
        register(app, BleService.class);
        return server;
    }

    public static void stop(BackendServer server) {
        DeviceInfo.getInstance().setToken(null);
        EventBus.getDefault().removeAllStickyEvents();
        server.stop();
    }

    private static void register(Application app, Class<? extends Service> type) {
        Service service = Robolectric.buildService(type).create().get();
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, type), service.onBind(intent));
    }

    private static NetworkCallback answer(final boolean[] done) {
        return new NetworkCallback() {
            @Override
            public void onResponse(Object data, ResponseCommonParamsBean params) {
                done[0] = true;
            }

            @Override
            public void onErrorResponse(ResponseCommonParamsBean params) {
                throw new AssertionError(params.getErrorStr());
            }

            @Override
            public void onErrorNetwork(String errorMsg) {
                throw new AssertionError(errorMsg);
            }
        };
    }

    /** idles the main looper until the condition holds (HttpService answers on it) */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.call());
    }

    /** the massager screen as DevicesSelectActivity opens it */
    public static ActivityController<MassagerActivity> openMassager(String title, int controlNumber, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MassagerActivity.class)
                .putExtra("title", title).putExtra("controlNumber", controlNumber).putExtra("devices_type", type);
        ActivityController<MassagerActivity> controller = Robolectric.buildActivity(MassagerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** waits until the list holds count rows, then taps row position */
    public static void tapRow(final RecyclerView list, int count, int position) throws Exception {
        waitFor(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
