/*
 * Binds a BleService into LeProxy, creates a MassagerPresenter on a recording view, and replaces
 * the service's link with one that records each write. It then feeds the service connect, notify,
 * timeout and disconnect callbacks and sends one frame through LeProxy. After idling the main
 * looper it checks the complete ordered list of view calls and device writes. The write is listed
 * first because it is recorded when the send runs. The view calls come later, since they arrive
 * through broadcasts delivered only when the looper runs.
 */
package com.fendarel.ksdb.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ble.api.DataUtil;
import com.ble.ble.BleService;
import com.fendarel.ksdb.massager.MassagerContract;
import com.fendarel.ksdb.massager.MassagerPresenter;
import com.fendarel.ksdb.receiver.BleConnectReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The device side's events reach MassagerPresenter's view through LeProxy's broadcasts and BleConnectReceiver. */
@RunWith(RobolectricTestRunner.class)
public class LeProxyBroadcastTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    @Test
    public void deviceEventsReachThePresentersView() {
        BleService service = Robolectric.setupService(BleService.class);
        LeProxy.getInstance().setBleService(service.onBind(null));
        final List<String> calls = new ArrayList<>();
        // No reference is kept here. The presenter is reached only through BleConnectReceiver,
        // once setPresenter has handed it over.
        new MassagerPresenter(new RecordingView(calls));
        service.setLink(new BleService.Link() {
            @Override
            public void write(String address, UUID service, UUID characteristic, byte[] value) {
                calls.add("device got " + DataUtil.byteArrayToHex(value));
            }
        });

        // Service discovery on the address shows up as onConnect with that address.
        service.onServicesDiscovered(ADDRESS);
        // This first notification comes out as showPower 90. The second is passed on whole, as
        // onDataRead with its hex.
        service.onCharacteristicChanged(ADDRESS, new byte[]{0x0F, 0x0F, 0x57, (byte) 0x99, 0x01, 0x5A});
        service.onCharacteristicChanged(ADDRESS, new byte[]{0x0F, 0x0F, 0x00, 0x04, 0x01, 0x00, 0x0D, 0x0A});
        // Sent through LeProxy, this reaches the replaced link's write and is recorded as the hex
        // "0F 0F 00 05 00".
        LeProxy.getInstance().send(ADDRESS, BleUUIDS.SM_PRIMARY_SERVICE, BleUUIDS.SM_CHARACTERS[0], new byte[]{0x0F, 0x0F, 0x00, 0x05, 0x00}, false);
        service.onConnectTimeout(ADDRESS);
        service.onDisconnected(ADDRESS);
        shadowOf(Looper.getMainLooper()).idle();

        // The expected list includes a sendNext carrying the address and a connect-timeout error
        // text.
        assertEquals(List.of("device got 0F 0F 00 05 00", "onConnect " + ADDRESS, "showPower 90",
                "onDataRead 0F 0F 00 04 01 00 0D 0A", "sendNext " + ADDRESS, "onError 连接超时", "onDisconnect"), calls);
    }

    /** Hands its presenter to BleConnectReceiver as the control fragments do. */
    private static class RecordingView implements MassagerContract.View {
        /**
         * Shared with the test, so calls appended here are what the assertion reads.
         */
        private final List<String> mCalls;

        RecordingView(List<String> calls) {
            mCalls = calls;
        }

        @Override public void setPresenter(MassagerContract.Presenter presenter) {
            // Hands the presenter to BleConnectReceiver, the path the broadcasts take to reach it.
            BleConnectReceiver.getInstance().setPresent(presenter);
        }
        @Override public void onDisconnect() { mCalls.add("onDisconnect"); }
        @Override public void onConnect(String state) { mCalls.add("onConnect " + state); }
        @Override public void showPower(int power) { mCalls.add("showPower " + power); }
        @Override public void onError(String error) { mCalls.add("onError " + error); }
        @Override public void onDataRead(String bleResponse) { mCalls.add("onDataRead " + bleResponse); }
        @Override public void sendNext(String command) { mCalls.add("sendNext " + command); }
        /**
         * Calls to these two are not recorded, so they never appear in the expected list.
         */
        @Override public void autoConnect() { }
        @Override public void initState() { }
    }
}
