/*
 * Colors the status bar; the window flag is needed for setStatusBarColor to take effect.
 */
package com.fendarel.ksdb.util;

import android.app.Activity;
import android.view.WindowManager;

public class StatusBarUtil {

    //设置状态栏颜色
    public static void setColor(Activity activity, int color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }
}
