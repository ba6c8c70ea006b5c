// Stand-in for JsBridge's com.github.lzyzsd.jsbridge.BridgeWebView: a WebView that keeps handlers by name.
// The page sends a message with WebViewJavascriptBridge.callHandler(name, data, callback): the handler of
// that name runs on the main thread, and its answer goes to the page function named by callback (if any).
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    private final Map<String, BridgeHandler> mHandlers = new HashMap<>();

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "WebViewJavascriptBridge");
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        mHandlers.put(handlerName, handler);
    }

    private class Bridge {
        @JavascriptInterface
        public void callHandler(final String handlerName, final String data, final String callback) {
            post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = mHandlers.get(handlerName);
                    if (handler == null) {
                        return;
                    }
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String answer) {
                            if (!TextUtils.isEmpty(callback)) {
                                evaluateJavascript(callback + "(" + JSONObject.quote(answer) + ")", null);
                            }
                        }
                    });
                }
            });
        }
    }
}
