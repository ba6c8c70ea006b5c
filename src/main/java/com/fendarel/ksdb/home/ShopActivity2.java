/*
 * Shows the shop mall page in a bridge-enabled WebView, opening it with the signed-in user's
 * profile fields added as an encoded query plus an MD5 signature. onCreate applies settings
 * through initView and initSetting, installs the clients, builds and loads the URL, then registers
 * the xzappCallShareWechat bridge handler. When the page calls that handler with JSON, Glide
 * fetches the thumbnail and shareWx sends a webpage message to a WeChat chat. WeChat pay links go
 * to the system instead of the WebView, and Back steps through page history first.
 */
package com.fendarel.ksdb.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.fendarel.ksdb.R;
import com.fendarel.ksdb.util.MyLogUtil;
import com.fendarel.ksdb.util.share.Util;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import fenrolix.com.taxilibrary.DeviceInfo;
import fenrolix.com.taxilibrary.utils.basic.MD5;
import fenrolix.com.taxilibrary.utils.basic.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopActivity2 extends AppCompatActivity {
    private BridgeWebView mWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_js);
        mWebview = findViewById(R.id.webview);
        // Remote inspection of the page is on only when the app is built debuggable, read from the
        // FLAG_DEBUGGABLE bit of the application flags.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String name = intent.getStringExtra("name");
        // Settings are applied before the clients are installed and before any page loads, so the
        // first load already runs with JavaScript and DOM storage on.
        initView();
        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // Subclassing BridgeWebViewClient keeps the library's own URL handling, which bridge
        // messaging between the page and registerHandler handlers relies on; only the WeChat pay
        // scheme is intercepted here.
        mWebview.setWebViewClient(new BridgeWebViewClient(mWebview) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.show("请先安装微信");
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });
        String xzapp_avatar = DeviceInfo.imgLink;//头像地址
        String xzapp_mobile = DeviceInfo.phone;//登录手机号
        String xzapp_name = DeviceInfo.nickName;//昵称
        String xzapp_uid = DeviceInfo.uid;//用户id
        // The four profile values are joined raw, without escaping each one; the whole string is
        // encoded once below.
        String param = "xzapp_avatar=" + xzapp_avatar +
                "&xzapp_mobile=" + xzapp_mobile +
                "&xzapp_name=" + xzapp_name +
                "&xzapp_uid=" + xzapp_uid;
        String newUrl = null;

        // URLEncoder turns the = and & inside param into %3D and %26, so after "#?" the page sees
        // one encoded block followed by a separate xzapp_sign field. The signature is the MD5
        // digest of the unencoded param followed by a fixed salt suffix, so the page must decode
        // the block before checking it.
        try {
            // 参数整体编码，并附带加盐后的MD5签名
            newUrl = "https://shop.example/xiongzhang-mall/mall/#?"
                    + URLEncoder.encode(param, "UTF-8")
                    + "&xzapp_sign=" + MD5.getMessageDigest((param + "=YOUR_SIGN_SALT").getBytes());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MyLogUtil.e("WebView地址-->   " + newUrl);
        mWebview.loadUrl(newUrl);

        // The page calls this by name through the bridge. data must be a JSON object with title,
        // img_url, desc and link; getString throws JSONException for any missing key, which ends
        // the handler without sharing.
        mWebview.registerHandler("xzappCallShareWechat", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                MyLogUtil.e("分享数据->   " + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);

                    final String title = jsonObject.getString("title");//分享大标题
                    String thumb = jsonObject.getString("img_url");
                    final String desc = jsonObject.getString("desc");
                    final String path = jsonObject.getString("link");
                    // The thumbnail loads asynchronously as a Bitmap, and the share is sent from
                    // onResourceReady once the image has arrived; the final locals are captured
                    // for that later call.
                    Glide.with(ShopActivity2.this).load(thumb).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            shareWx(resource, title, desc, path);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 分享链接模式
     */
    private void shareWx(Bitmap thumb, String title, String desc, String path) {
        // A WeChat API instance is created for each share with the app id. The message is a
        // webpage link whose title, description and thumbnail bytes come from the page's JSON,
        // sent to the WXSceneSession scene, a chat conversation.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = path;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        msg.thumbData = Util.bmpToByteArray(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // transaction is a fixed tag that WeChat returns in its response to this request.
        req.transaction = "水光熨斗";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    class JSClass {
        @JavascriptInterface
        public void xzappCallShareWechat(Object object) {
            MyLogUtil.e("xzappCallShareWechat", object.toString());
        }
    }

    private void initView() {
        initSetting();
    }


    private void initSetting() {
        WebSettings settings = mWebview.getSettings();
        settings.setJavaScriptEnabled(true);//支持js
        settings.setJavaScriptCanOpenWindowsAutomatically(true); // 允许JS弹出窗口
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true); //将图片调整到适合webView的大小
        settings.setAllowFileAccess(true);//允许webView访问资源
        settings.setJavaScriptCanOpenWindowsAutomatically(true); // 允许JS弹出窗口
        settings.setLoadsImagesAutomatically(true); //支持自动加载图片
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDomStorageEnabled(true); // 打开localStorage(本地存储) 和 sessionStorage（短暂的存储空间）
        settings.setAllowFileAccess(true);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history and leaves the activity only when there is no
        // earlier page.
        if (mWebview.canGoBack()) {
            mWebview.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
