/*
 * Each public method builds three values from one product id: an app deep link, that app's package
 * name and a web address. start tries the app first and falls back to the browser.
 */
package com.fendarel.ksdb.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 打开淘宝、天猫、京东的商品页；没有安装对应App时打开网页。
 */
public class JumpThirdAppUtil {

    public static void startTaobao(Context context, String id) {
        start(context, "taobao://item.taobao.com/item.htm?id=" + id, "com.taobao.taobao",
                "https://item.taobao.com/item.htm?id=" + id);
    }

    public static void startTianMao(Context context, String id) {
        start(context, "tmall://page.tm/itemDetail?id=" + id, "com.tmall.wireless",
                "https://detail.tmall.com/item.htm?id=" + id);
    }

    public static void startJd(Context context, String id) {
        start(context, "openapp.jdmobile://virtual?params={\"category\":\"jump\",\"des\":\"productDetail\",\"skuId\":\"" + id + "\"}",
                "com.jingdong.app.mall", "https://item.jd.com/" + id + ".html");
    }

    private static void start(Context context, String appUri, String appPackage, String webUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUri));
        // Pinning the package keeps any other app from answering the link. It also makes the
        // launch throw ActivityNotFoundException when the app is missing, which triggers the web
        // fallback.
        intent.setPackage(appPackage);
        // Needed because the context passed in may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(web);
        }
    }
}
