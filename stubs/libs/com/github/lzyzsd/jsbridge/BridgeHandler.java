// Stand-in for JsBridge's com.github.lzyzsd.jsbridge.BridgeHandler: answers one named message of the page.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
