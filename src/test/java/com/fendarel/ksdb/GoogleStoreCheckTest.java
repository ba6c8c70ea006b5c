package com.fendarel.ksdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import fenrolix.com.taxilibrary.DeviceInfo;

/** Google 版（-DisGoogle=true）：商店审核标志 appflag 为 1 才检查更新，更新去 Google Play */
@RunWith(RobolectricTestRunner.class)
public class GoogleStoreCheckTest {

    @Rule
    public final AppHost mHost = new AppHost();

    @Test
    public void storeCheckGatesTheUpdateCheck() {
        MainActivityTest.serverVersion(mHost.server, DeviceInfo.vcode + 1, 0, 0);
        mHost.server.setData("check.json", "{\"appflag\": 0}");
        MainActivityTest.start();
        MainActivityTest.idleFor(1000);
        assertNull(ShadowDialog.getLatestDialog());

        mHost.server.setData("check.json", "{\"appflag\": 1}");
        MainActivityTest.start();
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
    }
}
