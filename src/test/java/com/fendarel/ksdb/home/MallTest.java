package com.fendarel.ksdb.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fendarel.ksdb.AppHost;
import com.fendarel.ksdb.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;

import fenrolix.com.taxilibrary.DeviceInfo;

/** 商城网页：带签名的用户参数，以及网页调起的微信分享 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MallTest.DebuggingShadow.class)
public class MallTest {
    /**
     * Besides the rule's setup, its server's host is used for the share image address and the help
     * page.
     */
    @Rule
    public final AppHost mHost = new AppHost();

    @Test
    public void mallOpensWithTheSignedUser_andItsShareHandlerHandsAWeChatRequestToTheSdk() throws Exception {
        // These values are set before the activity starts, because the address it loads at start
        // must already carry them.
        DeviceInfo.getInstance().setPhoneNumber("13800000021");
        DeviceInfo.getInstance().setUid("10001");
        ShopActivity2 activity = Robolectric.setupActivity(ShopActivity2.class);
        WebView webView = activity.findViewById(R.id.webview);
        // Keys go in the order avatar, mobile, name, uid; the signature is taken over this raw
        // string, and the string is then encoded as one piece.
        String param = "xzapp_avatar=" + DeviceInfo.imgLink + "&xzapp_mobile=13800000021&xzapp_name="
                + DeviceInfo.nickName + "&xzapp_uid=10001";
        // %032x keeps leading zeros: BigInteger drops them, so a digest starting with byte 0x0a
        // would give 31 hex digits without the padding.
        String sign = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest((param + "=YOUR_SIGN_SALT").getBytes())));
        // Only the field string is encoded, so its & and = become %26 and %3D, while &xzapp_sign=
        // is added as plain text after it.
        assertEquals("https://shop.example/xiongzhang-mall/mall/#?" + URLEncoder.encode(param, "UTF-8")
                + "&xzapp_sign=" + sign, shadowOf(webView).getLastLoadedUrl());

        // the page calls WebViewJavascriptBridge.callHandler("xzappCallShareWechat", data, callback)
        Object bridge = shadowOf(webView).getJavascriptInterface("WebViewJavascriptBridge");
        // The bridge method is not public, so it is found and opened by reflection; the third
        // argument, the callback, is passed as null below.
        Method callHandler = bridge.getClass().getDeclaredMethod("callHandler", String.class, String.class, String.class);
        callHandler.setAccessible(true);
        // The image address points at the rule's server rather than an outside host.
        JSONObject share = new JSONObject().put("title", "美容仪").put("desc", "限时优惠")
                .put("link", "https://shop.example/item/1").put("img_url", "http://" + mHost.server.host() + "/img/goods.png");
        callHandler.invoke(bridge, "xzappCallShareWechat", share.toString(), null);
        // WeChat isn't installed here, so the SDK takes the request and stops at its app check
        AppHost.idleUntil(() -> sdkLog("sendReq") != null);
        assertTrue(sdkLog("createWXAPI").contains("appId = YOUR_WX_APP_ID"));
    }

    /** records what the page asks of web view debugging */
    @Implements(WebView.class)
    public static class DebuggingShadow extends ShadowWebView {
        /**
         * Static because the method it records is static; it stays false until the shadowed call
         * sets it.
         */
        static boolean sDebugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            sDebugging = enabled;
        }
    }

    @Test
    public void mallOpensItsPageToDebuggingOnlyInADebuggableBuild() {
        Robolectric.setupActivity(ShopActivity2.class);
        // Without FLAG_DEBUGGABLE, the first activity leaves the switch off.
        assertFalse(DebuggingShadow.sDebugging);
        // The flag is changed on the shared ApplicationInfo between the two launches, so only the
        // second activity sees a debuggable build.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Robolectric.setupActivity(ShopActivity2.class);
        assertTrue(DebuggingShadow.sDebugging);
    }

    @Test
    public void aWeChatPaymentWithoutWeChatSaysSo() {
        // With checkActivities on, startActivity throws when nothing resolves the intent, which is
        // how a phone without WeChat looks to the activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView webView = Robolectric.setupActivity(ShopActivity2.class).findViewById(R.id.webview);
        // true means the client took over the URL instead of letting the WebView load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=1"));
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the first logged message whose tag starts with MicroMsg. and whose text starts with
     * the given prefix, or null; idleUntil polls it until it is no longer null.
     */
    private static String sdkLog(String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith("MicroMsg.") && item.msg.startsWith(start)) {
                return item.msg;
            }
        }
        return null;
    }

    @Test
    public void sharePageOpensUnderItsTitle_atTheAddressItIsGiven() {
        // The first launch has no url extra, so the page's default share address is expected.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopActivity3.class).putExtra("name", "分享");
        ShopActivity3 activity = Robolectric.buildActivity(ShopActivity3.class, intent).setup().get();
        assertEquals("分享", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // The header background is hidden on this page.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_head_bg).getVisibility());
        assertEquals("https://shop.example/xiongzhang-mall/mall/#/pages/debug/share",
                shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());

        // On the second launch the url extra is given, and exactly that address is loaded.
        String page = "http://" + mHost.server.host() + "/help.html";
        activity = Robolectric.buildActivity(ShopActivity3.class, intent.putExtra("url", page)).setup().get();
        assertEquals(page, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
