/*
 * Opens a QQ chat with a given number through the app's URL scheme, and shows a toast instead when
 * no installed app handles the link.
 */
package com.fendarel.ksdb.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import fenrolix.com.taxilibrary.utils.basic.ToastUtils;

public class QQUtils {

    //打开与该QQ号的聊天
    public static void jumpQQ(Context context, String qq) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
        // Lets callers pass any Context, not only an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show("请先安装QQ");
        }
    }
}
