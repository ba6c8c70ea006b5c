// Stand-in for the QQ SDK's com.tencent.tauth.IUiListener: how Tencent.login answers.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
