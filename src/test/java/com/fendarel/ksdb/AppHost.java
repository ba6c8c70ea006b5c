package com.fendarel.ksdb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.ble.ble.BleService;
import com.fendarel.ksdb.massager.CountDownService;
import com.fendarel.ksdb.service.MyBleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import fenrolix.com.taxilibrary.AccessLayerHost;

/**
 * The host's part of running the app under Robolectric: the backend stand-in on loopback, the app
 * pointed at it, and the app's services bindable (Robolectric hands a null binder otherwise).
 */
public final class AppHost {

    public static BackendServer start() {
        BackendServer server = BackendServer.start();
        AccessLayerHost.getInstance().setHttpHost(server.host());
        bindable(MyBleService.class);
        bindable(CountDownService.class);
        bindable(BleService.class);
        return server;
    }

    private static void bindable(Class<? extends Service> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, cls);
        Service service = Robolectric.buildService(cls, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, cls), service.onBind(intent));
    }

    /** Idles the main looper until the condition holds: HTTP answers come from other threads. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
