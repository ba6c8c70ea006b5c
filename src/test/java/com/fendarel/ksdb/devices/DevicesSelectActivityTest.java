/*
 * Clicks each tile of DevicesSelectActivity and checks the intent it starts for MassagerActivity:
 * the title, the control count and a 1-based type, with the picker finishing itself. After the
 * five clicks, a sticky ChangeDeviceEvent is left in the default EventBus. The jingwen tile starts
 * nothing, shows a toast and leaves the picker open.
 */
package com.fendarel.ksdb.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fendarel.ksdb.R;
import com.fendarel.ksdb.massager.MassagerActivity;
import com.fendarel.ksdb.util.eventbus.ChangeDeviceEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DevicesSelectActivityTest {

    /**
     * Sticky events stay in the process-wide default bus after a test ends, so they are removed to
     * stop later tests from seeing this test's ChangeDeviceEvent.
     */
    @After
    public void tearDown() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void eachTileOpensTheMassagerScreenAndTheLastOnlyToasts() {
        // The three arrays line up by index: tile i expects titles[i], controls[i] and type i + 1,
        // so the fifth tile (眼贴) expects two controls and type 5.
        int[] tiles = {R.id.iv_one_kangshuai, R.id.iv_two_kangshuai, R.id.iv_one_bushui, R.id.iv_two_bushui,
                R.id.iv_one_yantie};
        String[] titles = {"单控抗衰", "双控抗衰", "单控补水", "双控补水", "眼贴"};
        int[] controls = {1, 2, 1, 2, 2};
        for (int i = 0; i < tiles.length; i++) {
            // A new activity is built for each tile, because each click finishes the one it was
            // made on.
            DevicesSelectActivity activity = Robolectric.buildActivity(DevicesSelectActivity.class).setup().get();
            activity.findViewById(tiles[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(MassagerActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(titles[i], intent.getStringExtra("title"));
            assertEquals(controls[i], intent.getIntExtra("controlNumber", 0));
            assertEquals(i + 1, intent.getIntExtra(DevicesSelectActivity.DEVICES_TYPE, 0));
            assertTrue(activity.isFinishing());
        }
        // After all five clicks, the sticky event holds the fourth tile's title and type 4, not
        // the fifth tile's.
        ChangeDeviceEvent event = EventBus.getDefault().getStickyEvent(ChangeDeviceEvent.class);
        assertEquals("双控补水", event.getTitle());
        assertEquals(4, event.getDevicesType());

        DevicesSelectActivity activity = Robolectric.buildActivity(DevicesSelectActivity.class).setup().get();
        activity.findViewById(R.id.iv_one_jingwen).performClick();
        // Runs the pending main-looper work so that any toast posted by the click is shown before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("待开放", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
