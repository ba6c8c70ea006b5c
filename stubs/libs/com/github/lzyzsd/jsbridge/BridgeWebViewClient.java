// Stand-in for JsBridge's com.github.lzyzsd.jsbridge.BridgeWebViewClient. The stand-in bridge rides on a
// JavaScript interface of BridgeWebView, so the client has no bridge URLs to catch: it lets every page load.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {

    public BridgeWebViewClient(BridgeWebView webView) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
