/*
 * Process-wide list of open activities, kept by the activities themselves through add and remove,
 * so finishAll can close them all at once.
 */
package com.fendarel.ksdb.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录已打开的页面
 */
public class ActivityManager {
    private static ActivityManager instance;
    private List<Activity> mActivitys = new ArrayList<>();

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        mActivitys.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivitys.remove(activity);
    }

    public List<Activity> getActivitys() {
        return mActivitys;
    }

    //关闭全部页面
    public void finishAll() {
        // Loops over a copy so removals during the loop can't break iteration. The clear
        // afterwards empties the list even for activities that never call removeActivity.
        for (Activity activity : new ArrayList<>(mActivitys)) {
            activity.finish();
        }
        mActivitys.clear();
    }
}
