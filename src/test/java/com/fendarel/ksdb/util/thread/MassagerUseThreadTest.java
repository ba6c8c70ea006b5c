/*
 * Checks that MassagerUseThread.getInstance returns a new, running thread after the previous one
 * was stopped, instead of handing back the stopped one.
 */
package com.fendarel.ksdb.util.thread;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.ble.ble.BleService;
import com.fendarel.ksdb.util.LeProxy;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MassagerUseThreadTest {

    /** A stopped session leaves its thread behind; the next session starts on a thread of its own. */
    @Test
    public void aNewSessionStartsAfterTheLastWasStopped() throws Exception {
        // The threads send through LeProxy, so a bound BleService is set on it first.
        LeProxy.getInstance().setBleService(Robolectric.setupService(BleService.class).onBind(null));
        MassagerUseThread first = MassagerUseThread.getInstance("", LeProxy.getInstance());
        first.startSelf(false);
        first.stopSelf();

        MassagerUseThread second = MassagerUseThread.getInstance("", LeProxy.getInstance());
        second.startSelf(false);
        assertNotSame(first, second);
        assertTrue(second.isAlive());
        second.stopSelf();
        // Joining both threads makes sure neither outlives the test. The sticky EventBus events
        // are then cleared so none carry over into later tests in the same process.
        first.join();
        second.join();
        EventBus.getDefault().removeAllStickyEvents();
    }
}
