/*
 * Application subclass that, when the process starts, stores the application context in a static
 * field, initializes DeviceInfo, and maps the default locale to a language code of 1, 2 or 3 kept
 * in a static field. Other screens read these statics and the static flags through accessors, so
 * the values hold only after onCreate has run.
 */
package com.fendarel.ksdb;

import android.app.Application;
import android.content.Context;

import java.util.Locale;

import fenrolix.com.taxilibrary.DeviceInfo;

public class MyApplication extends Application {

    private static Context mContext;
    /** 1 简体中文, 2 繁体中文（台湾、香港）, 3 其他 */
    public static int language;
    /** 选中部位的 nameFlag */
    public static int selectId;
    public static MyLocation myLocation;

    private static boolean isMassagaRun;
    private static boolean isSelected;
    private static boolean isClickForUser;
    private static boolean isUseXiaomei;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        DeviceInfo.init(this);
        // Builds a tag from language and country, for example "zh-HK", which maps to 2; a bare
        // Chinese locale with no country gives "zh-" and falls to 3.
        String ln = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        if (ln.equals("zh-CN")) {
            language = 1;
        } else if (ln.equals("zh-TW") || ln.equals("zh-HK")) {
            language = 2;
        } else {
            language = 3;
        }
    }

    /**
     * Returns null until onCreate has stored the context.
     */
    public static Context getmContext() {
        return mContext;
    }

    public static boolean isMassagaRun() {
        return isMassagaRun;
    }

    public static void setIsMassagaRun(boolean isMassagaRun) {
        MyApplication.isMassagaRun = isMassagaRun;
    }

    public static boolean isSelected() {
        return isSelected;
    }

    public static void setIsSelected(boolean isSelected) {
        MyApplication.isSelected = isSelected;
    }

    public static boolean isClickForUser() {
        return isClickForUser;
    }

    public static void setIsClickForUser(boolean isClickForUser) {
        MyApplication.isClickForUser = isClickForUser;
    }

    /** 扫描到设备即自动连接 */
    public static boolean isUseXiaomei() {
        return isUseXiaomei;
    }

    /** 定位结果 */
    public static class MyLocation {
        private String citycode;

        public String getCitycode() {
            return citycode;
        }
    }

    /** 定位回调 */
    public static class MyLocationListener {
    }
}
