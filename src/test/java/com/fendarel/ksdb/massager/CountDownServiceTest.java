/*
 * Drives CountDownService on the main looper with simulated time. The test registers itself on the
 * default EventBus, records every EventBusEvent and checks the code and data of the newest one.
 * Tick events carry code 65540 and the end event carries 65541. Pausing stops the ticks and stores
 * a saved value, resuming picks up from it, and stop sends the end at once.
 */
package com.fendarel.ksdb.massager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fendarel.ksdb.util.TimeUtil;
import com.fendarel.ksdb.util.eventbus.EventBusEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fenrolix.com.taxilibrary.utils.basic.PreferencesUtils;

@RunWith(RobolectricTestRunner.class)
public class CountDownServiceTest {
    /**
     * Events are added in arrival order, so the last element is always the newest.
     */
    private final List<EventBusEvent> events = new ArrayList<>();

    /**
     * Must be public for EventBus to find it through the annotation at register time.
     */
    @Subscribe
    public void onEvent(EventBusEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Clears the sticky tick that the service leaves in the process-wide bus.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Throws if no event has arrived yet, so each call comes after at least one idle.
     */
    private EventBusEvent last() {
        return events.get(events.size() - 1);
    }

    /**
     * Moves the main looper's clock forward and runs every task due by then, so each simulated
     * second lets one tick fire.
     */
    private void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void ticksPausesResumesAndEnds() {
        CountDownService service = Robolectric.setupService(CountDownService.class);
        // The first tick carries 5030, and each simulated second lowers it by 1000: 5030 becomes
        // 4030.
        service.start(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(65540, last().getCode());
        assertEquals(5030L, last().getData());
        assertTrue(PreferencesUtils.getLong(TimeUtil.getStartTimeKey()) > 0);

        idleFor(1);
        assertEquals(4030L, last().getData());
        assertTrue(service.isStart());

        service.pause();
        assertTrue(service.isPause());
        // The saved pause value is 4000, which is 30 below the last tick's 4030.
        assertEquals(4000L, PreferencesUtils.getLong("MASSAGER_PAUSE_TIME"));
        int count = events.size();
        // Three simulated seconds pass while paused, and no event arrives.
        idleFor(3);
        assertEquals(count, events.size());

        service.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The first tick after resume repeats 4030, so the paused seconds are not counted.
        assertEquals(4030L, last().getData());

        // Six seconds is more than the four left, so the end event must have arrived.
        idleFor(6);
        assertEquals(65541, last().getCode());
        assertFalse(service.isStart());
        // the ticks are sticky, the end is not
        assertEquals(65540, EventBus.getDefault().getStickyEvent(EventBusEvent.class).getCode());
    }

    @Test
    public void stopSendsTheEndAtOnce() {
        CountDownService service = Robolectric.setupService(CountDownService.class);
        service.start();
        shadowOf(Looper.getMainLooper()).idle();
        // start() without a count gives 1200030 in its first tick, against 5030 for start(5).
        assertEquals(1200030L, last().getData());
        // The end event is read without idling the looper, so stop posts it on the same call.
        service.stop();
        assertEquals(65541, last().getCode());
        int count = events.size();
        idleFor(3);
        assertEquals(count, events.size());
        assertTrue(!service.isStart());
    }
}
