// Stand-in for the QQ SDK's com.tencent.tauth.UiError: what a failed sign-in hands to IUiListener.onError.
package com.tencent.tauth;

public class UiError {
}
