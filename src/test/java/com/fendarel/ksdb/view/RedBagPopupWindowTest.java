/*
 * Signs a user in, shows a RedBagPopupWindow and checks that it lists the server's two tasks. It
 * then saves a massage log and checks that onMassageComplete reloads the list with the daily task
 * done and ready to claim.
 */
package com.fendarel.ksdb.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendarel.ksdb.AppHost;
import com.fendarel.ksdb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fenrolix.com.taxilibrary.network.http.HttpService;

@RunWith(RobolectricTestRunner.class)
public class RedBagPopupWindowTest {
    private static final String PHONE = "13800000002";

    @Rule
    public final AppHost mHost = new AppHost();

    /**
     * Throws ClassCastException if the view with this id is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheServersTasksAndReloadsAfterAMassage() throws Exception {
        mHost.signIn(PHONE);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RedBagPopupWindow popup = new RedBagPopupWindow(activity);
        // The receiver is registered before the data loads and removed at the end, before dismiss.
        popup.registerReceiver(activity);
        popup.initData();
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        final LinearLayout tasks = popup.getContentView().findViewById(R.id.ll_task);
        // Rows appear only after the server answers, so the test idles until exactly two are
        // present instead of checking right after initData.
        AppHost.idleUntil(() -> tasks.getChildCount() == 2);
        assertEquals("每日护理", text(tasks.getChildAt(0), R.id.tv_title));
        assertEquals("0", text(tasks.getChildAt(0), R.id.tv_count));
        // A fresh user has done 0 of the 1 massage the daily task needs.
        assertEquals("/1", text(tasks.getChildAt(0), R.id.tv_total));
        assertEquals("坚持护理", text(tasks.getChildAt(1), R.id.tv_title));
        assertEquals(activity.getString(R.string.task_go), text(tasks.getChildAt(0), R.id.tv_go));

        // a massage the server has logged completes the daily task, which can then be claimed
        AppHost.call(callback -> HttpService.getInstance().saveLog(4, 1, 91, "AABBCCDDEEFF", "IM07", "-1", callback));
        popup.onMassageComplete();
        AppHost.idleUntil(() -> "领取".equals(text(tasks.getChildAt(0), R.id.tv_go)));
        assertEquals("1", text(tasks.getChildAt(0), R.id.tv_count));
        // Still 2, so the reload replaces the rows rather than adding to them.
        assertEquals(2, tasks.getChildCount());

        popup.unregisterReceiver(activity);
        popup.dismiss();
    }
}
