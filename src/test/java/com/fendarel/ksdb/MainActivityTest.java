package com.fendarel.ksdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fendarel.ksdb.devices.DevicesSelectActivity;
import com.fendarel.ksdb.home.HomeActivity;
import com.fendarel.ksdb.usercenter.register.SelectCountryActivity;
import com.fendarel.ksdb.view.MyTabLayout;
import com.youth.banner.Banner;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import backend.BackendServer;
import fenrolix.com.taxilibrary.DeviceInfo;

/** 首页：轮播图、版本更新、四个扇形入口和返回键 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class MainActivityTest {
    @Rule
    public final AppHost mHost = new AppHost();
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        serverVersion(DeviceInfo.vcode, 0, 0);
    }

    /** what the server's update check answers, for the Google store check's "1" as for "0" */
    static void serverVersion(BackendServer server, int version, int updateForce, int lowestVersion) {
        String update = "{\"version\":" + version + ",\"vName\":\"9.0\",\"description\":\"新功能\",\"updateForce\":"
                + updateForce + ",\"lowestVersion\":" + lowestVersion + "}";
        server.setData("update.json", "{\"0\":" + update + ",\"1\":" + update + "}");
    }

    private void serverVersion(int version, int updateForce, int lowestVersion) {
        serverVersion(mHost.server, version, updateForce, lowestVersion);
    }

    /** starts the home screen and waits for the server's banner answer */
    static MainActivity start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Banner banner = activity.findViewById(R.id.banner);
        AppHost.idleUntil(() -> banner.getChildCount() > 0);
        return activity;
    }

    /** a release near the corner the fan's quarter circle is centred on */
    private static void tapFan(MainActivity activity, int id, boolean left, boolean top) {
        View fan = activity.findViewById(id);
        long now = SystemClock.uptimeMillis();
        fan.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        fan.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                left ? fan.getWidth() - 10 : 10, top ? fan.getHeight() - 10 : 10, 0));
    }

    static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        AppHost.idleUntil(() -> System.currentTimeMillis() >= end);
    }

    private Intent nextStarted() {
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void startShowsTheHomeScreenWithTheServersBanners() throws Exception {
        int banners = 0;
        JSONArray data = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/data/banners.json")),
                StandardCharsets.UTF_8));
        for (int i = 0; i < data.length(); i++) {
            banners += "1".equals(data.getJSONObject(i).getString("language")) ? 1 : 0;
        }
        MainActivity activity = start();
        Banner banner = activity.findViewById(R.id.banner);
        assertEquals(DeviceInfo.width * 39 / 75, banner.getLayoutParams().height);
        assertEquals(banners + 1, banner.getChildCount()); // the images and the dots
        AppHost.idleUntil(() -> ((ImageView) banner.getChildAt(0)).getDrawable() != null);
        assertTrue(activity.findViewById(R.id.ll_massage).isShown());
        assertTrue(activity.findViewById(R.id.ll_mine).isShown());
    }

    @Test
    public void updateCheckOffersANewVersion_forcesItBelowTheLowest_andIsQuietWhenUpToDate() {
        serverVersion(DeviceInfo.vcode + 1, 0, 0);
        start();
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog optional = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) optional.findViewById(android.R.id.message)).getText().toString().contains("9.0"));
        assertTrue(optional.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        optional.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = nextStarted();
        assertEquals("market://details?id=" + mApp.getPackageName(), market.getDataString());

        serverVersion(DeviceInfo.vcode + 1, 1, DeviceInfo.vcode + 1);
        MainActivity forcedOn = start();
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != optional);
        AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(forced.isShowing());
        assertFalse(forced.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(forcedOn.isFinishing());

        serverVersion(DeviceInfo.vcode, 1, DeviceInfo.vcode + 1);
        start();
        idleFor(1000); // the update answer comes about with the banner one
        assertEquals(forced, ShadowDialog.getLatestDialog());
    }

    @Test
    public void massageFanOpensTheLogin_thenTheDevicePicker_askingForBluetoothScanFirst() {
        MainActivity activity = start();
        tapFan(activity, R.id.ll_massage, true, true);
        assertEquals(SelectCountryActivity.class.getName(), nextStarted().getComponent().getClassName());

        DeviceInfo.getInstance().setIsLogin(true);
        tapFan(activity, R.id.ll_massage, true, true);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10051, request.requestCode);
        assertEquals(Manifest.permission.BLUETOOTH_SCAN, request.requestedPermissions[0]);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        activity.onRequestPermissionsResult(10051, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(DevicesSelectActivity.class.getName(), nextStarted().getComponent().getClassName());

        shadowOf(mApp).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        tapFan(activity, R.id.ll_massage, true, true);
        assertEquals(DevicesSelectActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aRecreatedScreenTakesTheLateBannerAndBluetoothAnswers() {
        DeviceInfo.getInstance().setIsLogin(true);
        ActivityController<MainActivity> controller;
        ShadowActivity.PermissionsRequest request;
        synchronized (mHost.server) { // the server answers the first screen's banner request after its recreation
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            tapFan(controller.get(), R.id.ll_massage, true, true);
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
            request = shadowOf(controller.get()).getLastRequestedPermission();
            controller.recreate();
        }
        Banner banner = controller.get().findViewById(R.id.banner);
        AppHost.idleUntil(() -> banner.getChildCount() > 0);
        idleFor(500); // and the first screen's answer
        controller.get().onRequestPermissionsResult(10051, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(DevicesSelectActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void withTheBackendDownTheMassageFanOpensTheDevicePickerWithoutLogin() {
        mHost.server.stop();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idleFor(1000); // the banner request fails
        tapFan(activity, R.id.ll_massage, true, true);
        assertEquals(DevicesSelectActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void shopFanAsksConsentOnce_thenOpensHomeAtTheShop() {
        MainActivity activity = start();
        tapFan(activity, R.id.ll_shop, false, true);
        assertNull(nextStarted());
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = nextStarted();
        assertEquals(0, home.getIntExtra("Index", -1));

        tapFan(activity, R.id.ll_shop, false, true);
        assertEquals(consent, ShadowDialog.getLatestDialog());
        home = nextStarted();
        HomeActivity shop = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        assertEquals(0, ((MyTabLayout) shop.findViewById(R.id.tab_home)).getSelectedTabPosition());
        assertTrue(shop.findViewById(R.id.recycler_shop).isShown());
    }

    @Test
    public void findAndMineFansOpenHomeAtTheirTabs() {
        MainActivity activity = start();
        tapFan(activity, R.id.ll_find, true, false);
        HomeActivity find = Robolectric.buildActivity(HomeActivity.class, nextStarted()).setup().get();
        assertEquals(1, ((MyTabLayout) find.findViewById(R.id.tab_home)).getSelectedTabPosition());
        assertEquals(find.getString(R.string.home_find), ((TextView) find.findViewById(R.id.tv_home_page)).getText().toString());

        tapFan(activity, R.id.ll_mine, false, false);
        HomeActivity mine = Robolectric.buildActivity(HomeActivity.class, nextStarted()).setup().get();
        assertEquals(2, ((MyTabLayout) mine.findViewById(R.id.tab_home)).getSelectedTabPosition());
        assertEquals(mine.getString(R.string.home_mine), ((TextView) mine.findViewById(R.id.tv_home_page)).getText().toString());
    }

    @Test
    public void backTwiceLeavesForTheLauncher() {
        MainActivity activity = start();
        pressBack(activity);
        assertEquals("再点一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        pressBack(activity);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    private static void pressBack(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
