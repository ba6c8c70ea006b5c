package com.fendarel.ksdb.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendarel.ksdb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import backend.BackendServer;
import fenrolix.com.taxilibrary.AccessLayerHost;
import fenrolix.com.taxilibrary.DeviceInfo;
import fenrolix.com.taxilibrary.bean.ResponseCommonParamsBean;
import fenrolix.com.taxilibrary.network.biz.NetworkCallback;
import fenrolix.com.taxilibrary.network.http.HttpService;

@RunWith(RobolectricTestRunner.class)
public class RedBagPopupWindowTest {
    private static final String PHONE = "13800000002";
    private BackendServer mServer;

    @Before
    public void setUp() {
        mServer = BackendServer.start();
        AccessLayerHost.getInstance().setHttpHost(mServer.host());
    }

    @After
    public void tearDown() {
        DeviceInfo.getInstance().setToken(null);
        mServer.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.call());
    }

    /** calls HttpService and waits for its answer */
    private static abstract class Call extends NetworkCallback {
        boolean done;

        abstract void send();

        void run() throws Exception {
            send();
            waitFor(() -> done);
        }

        @Override
        public void onResponse(Object data, ResponseCommonParamsBean params) {
            done = true;
        }

        @Override
        public void onErrorResponse(ResponseCommonParamsBean params) {
            throw new AssertionError(params.getErrorStr());
        }

        @Override
        public void onErrorNetwork(String errorMsg) {
            throw new AssertionError(errorMsg);
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheServersTasksAndReloadsAfterAMassage() throws Exception {
        new Call() {
            void send() {
                HttpService.getInstance().loginMessageCode(PHONE, this);
            }
        }.run();
        new Call() {
            void send() {
                HttpService.getInstance().loginWithMessage(PHONE, mServer.codeFor(PHONE), this);
            }
        }.run();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RedBagPopupWindow popup = new RedBagPopupWindow(activity);
        popup.registerReceiver(activity);
        popup.initData();
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        final LinearLayout tasks = popup.getContentView().findViewById(R.id.ll_task);
        waitFor(() -> tasks.getChildCount() == 2);
        assertEquals("每日护理", text(tasks.getChildAt(0), R.id.tv_title));
        assertEquals("0", text(tasks.getChildAt(0), R.id.tv_count));
        assertEquals("/1", text(tasks.getChildAt(0), R.id.tv_total));
        assertEquals("坚持护理", text(tasks.getChildAt(1), R.id.tv_title));
        assertEquals(activity.getString(R.string.task_go), text(tasks.getChildAt(0), R.id.tv_go));

        // a massage the server has logged completes the daily task, which can then be claimed
        new Call() {
            void send() {
                HttpService.getInstance().saveLog(4, 1, 91, "AABBCCDDEEFF", "IM07", "-1", this);
            }
        }.run();
        popup.onMassageComplete();
        waitFor(() -> "领取".equals(text(tasks.getChildAt(0), R.id.tv_go)));
        assertEquals("1", text(tasks.getChildAt(0), R.id.tv_count));
        assertEquals(2, tasks.getChildCount());

        popup.unRegisterRecericver(activity);
        popup.dismiss();
    }
}
