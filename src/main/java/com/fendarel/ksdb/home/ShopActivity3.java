/*
 * Shows the web page passed in the "url" extra, or a fixed debug share page of the mall when that
 * extra is absent, under a title taken from the "name" extra. initView must run first because it
 * looks up every view, including the WebView that onCreate then configures. A progress bar tracks
 * page loading, every link opens inside the same WebView, and a JavaScript object exposed to the
 * page logs whatever share data the page passes to it.
 */
package com.fendarel.ksdb.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fendarel.ksdb.R;
import com.fendarel.ksdb.util.MyLogUtil;

import fenrolix.com.taxilibrary.DeviceInfo;

public class ShopActivity3 extends AppCompatActivity {
    private ProgressBar progressBar;
    private RelativeLayout mRlHeadBg;
    private TextView mTvTitle;
    private ImageView mIvBack;
    private WebView mWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String name = intent.getStringExtra("name");
        // initView assigns mTvTitle and mWebview, so it has to come before they are used on the
        // next lines.
        initView();
        mTvTitle.setText(name);
        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }
        });
        // Loading the clicked URL in the same view and returning true keeps navigation in this
        // WebView instead of handing links to an outside browser.
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        String xzapp_avatar = DeviceInfo.imgLink;//头像地址
        String xzapp_mobile = DeviceInfo.phone;//登录手机号
        String xzapp_name = DeviceInfo.nickName;//昵称
        String xzapp_uid = DeviceInfo.uid;//用户id

        mWebview.loadUrl(url != null ? url : "https://shop.example/xiongzhang-mall/mall/#/pages/debug/share");
    }

    class JSClass {
        @JavascriptInterface
        public void xzappCallShareWechat(Object object) {
            MyLogUtil.e("xzappCallShareWechat", object.toString());
        }
    }

    private void initView() {
        mRlHeadBg = findViewById(R.id.rl_head_bg);
        mRlHeadBg.setVisibility(View.GONE);
        mTvTitle = findViewById(R.id.tv_title);
        mTvTitle.setTextColor(Color.parseColor("#FF333333"));
        mIvBack = findViewById(R.id.iv_back);
        mIvBack.setImageResource(R.drawable.select_ico_back);
        progressBar = findViewById(R.id.progress_bar);

        // The back icon closes the whole activity; it does not step back through web history.
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebview = findViewById(R.id.webview);
        initSetting();
        // The page reaches this as window.xzappCallShareWechat.xzappCallShareWechat(value); only
        // methods marked @JavascriptInterface can be called from the page.
        mWebview.addJavascriptInterface(new JSClass(), "xzappCallShareWechat");
    }


    private void initSetting() {
        WebSettings settings = mWebview.getSettings();
        settings.setJavaScriptEnabled(true);//支持js
        settings.setUseWideViewPort(true); // 是否使用WideViewport 能连续放大或者缩小,映射到 WebView 布局大小,一下代码一般和下一行配合使用
        settings.setLoadWithOverviewMode(true); //将图片调整到适合webView的大小
        // LOAD_CACHE_ELSE_NETWORK serves any cached copy, even an expired one, and goes to the
        // network only when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//缓存模式
        settings.setAllowFileAccess(true);//允许webView访问资源
        settings.setJavaScriptCanOpenWindowsAutomatically(true); // 允许JS弹出窗口
        settings.setLoadsImagesAutomatically(true); //支持自动加载图片
        settings.setDefaultTextEncodingName("utf-8");//设置文本编码
    }
}
