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

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import fenrolix.com.taxilibrary.AccessLayerHost;
import fenrolix.com.taxilibrary.DeviceInfo;
import fenrolix.com.taxilibrary.bean.ResponseCommonParamsBean;
import fenrolix.com.taxilibrary.network.biz.NetworkCallback;
import fenrolix.com.taxilibrary.network.http.HttpService;

/**
 * The host's part of running the app under Robolectric, as a test's rule: the backend stand-in on
 * loopback, the app pointed at it, and the app's services bindable (Robolectric hands a null binder
 * otherwise); the user signed in where a test asks for it, and signed out after it.
 */
public class AppHost extends ExternalResource {
    public BackendServer server;
    public MyBleService bleService;
    public CountDownService countDown;

    @Override
    protected void before() throws Exception {
        server = BackendServer.start();
        AccessLayerHost.getInstance().setHttpHost(server.host());
        bleService = bindable(MyBleService.class);
        countDown = bindable(CountDownService.class);
        bindable(BleService.class);
    }

    @Override
    protected void after() {
        DeviceInfo.getInstance().setToken(null);
        server.stop();
    }

    private static <T extends Service> T bindable(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        T service = Robolectric.buildService(type, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, type), service.onBind(intent));
        return service;
    }

    /** Signs this phone in with the code the server sends it. */
    public void signIn(String phone) {
        call(callback -> HttpService.getInstance().loginMessageCode(phone, callback));
        call(callback -> HttpService.getInstance().loginWithMessage(phone, server.codeFor(phone), callback));
    }

    public interface Request {
        void send(NetworkCallback callback);
    }

    /** One HttpService call, answered. */
    public static Object call(Request request) {
        final Object[] answer = new Object[1];
        request.send(new NetworkCallback() {
            @Override
            public void onResponse(Object data, ResponseCommonParamsBean params) {
                answer[0] = data == null ? "" : data;
            }

            @Override
            public void onErrorResponse(ResponseCommonParamsBean params) {
                answer[0] = new AssertionError(params.getErrorStr());
            }

            @Override
            public void onErrorNetwork(String error) {
                answer[0] = new AssertionError(error);
            }
        });
        idleUntil(() -> answer[0] != null);
        if (answer[0] instanceof AssertionError) {
            throw (AssertionError) answer[0];
        }
        return answer[0];
    }

    /** Idles the main looper until the condition holds: HTTP answers and the app's worker threads. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
