/*
 * Checks SelectPositionAdapter's row click. A bound row shows its name, and a click posts the
 * position as a sticky EventBusEvent and records it in MyApplication; while a massage runs, a
 * click only shows a toast. The rows come from three BuweiBean entries parsed from JSON with Gson,
 * and they are bound by hand through onCreateViewHolder and onBindViewHolder into a plain
 * FrameLayout parent.
 */
package com.fendarel.ksdb.massager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fendarel.ksdb.MyApplication;
import com.fendarel.ksdb.R;
import com.fendarel.ksdb.bean.PositionBean;
import com.fendarel.ksdb.massager.model.ProgramBean;
import com.fendarel.ksdb.util.eventbus.EventBusEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectPositionAdapterTest {
    /**
     * Each entry has a different id and nameFlag, so the assertions can tell which field becomes
     * PositionBean's id and which becomes its refId.
     */
    private static final String JSON = "[{\"id\":91,\"name\":\"抗皱\",\"nameFlag\":\"1\",\"symptoms\":\"a\"},"
            + "{\"id\":92,\"name\":\"淡斑\",\"nameFlag\":\"10\",\"symptoms\":\"b\"},"
            + "{\"id\":93,\"name\":\"抗衰\",\"nameFlag\":\"8\",\"symptoms\":\"c\"}]";

    /**
     * The run flag and sticky events are static, so they are reset to keep later tests from
     * inheriting them.
     */
    @After
    public void tearDown() {
        MyApplication.setIsMassagaRun(false);
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * View type 0 is passed because the adapter is driven directly, with no RecyclerView to supply
     * it.
     */
    private SelectPositionAdapter.ViewHolder bind(SelectPositionAdapter adapter, FrameLayout parent, int position) {
        SelectPositionAdapter.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void pickPostsThePositionAndRefusesWhileRunning() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        List<ProgramBean.DataBean.BuweiBean> list = new Gson().fromJson(JSON,
                new TypeToken<List<ProgramBean.DataBean.BuweiBean>>() {
                }.getType());
        SelectPositionAdapter adapter = new SelectPositionAdapter(list, activity);

        // Row 1 is 淡斑 with id 92 and nameFlag "10". The pick yields a PositionBean with id 10
        // taken from nameFlag and refId 92 taken from id, sets selectId to 10, and marks only that
        // row as selected.
        SelectPositionAdapter.ViewHolder holder = bind(adapter, parent, 1);
        assertEquals("淡斑", ((TextView) holder.itemView.findViewById(R.id.tv_name)).getText().toString());
        holder.itemView.performClick();

        EventBusEvent event = EventBus.getDefault().getStickyEvent(EventBusEvent.class);
        PositionBean picked = (PositionBean) event.getData();
        assertEquals(10, picked.getId());
        assertEquals(92, picked.getRefId());
        assertEquals("淡斑", picked.getName());
        assertEquals(10, MyApplication.selectId);
        assertTrue(MyApplication.isSelected());
        assertTrue(list.get(1).isSelect());
        assertFalse(list.get(0).isSelect() || list.get(2).isSelect());
        assertEquals(3, SelectPositionAdapter.positionBeanList.size());

        // while a massage runs another pick only toasts
        MyApplication.setIsMassagaRun(true);
        bind(adapter, parent, 2).itemView.performClick();
        // The toast is posted rather than shown at once, so the looper is idled before its text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.tips_select_other), ShadowToast.getTextOfLatestToast());
        // assertSame shows that no new sticky event replaced the first pick, and selectId keeps
        // row 1's value of 10.
        assertSame(event, EventBus.getDefault().getStickyEvent(EventBusEvent.class));
        assertFalse(list.get(2).isSelect());
        assertEquals(10, MyApplication.selectId);
    }
}
