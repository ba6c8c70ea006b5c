/*
 * Thin model that forwards each login request to the shared HttpService instance. The caller's
 * callback is passed through unchanged, so the presenter receives responses directly.
 */
package com.fendarel.ksdb.usercenter.login;

import fenrolix.com.taxilibrary.network.biz.NetworkCallback;
import fenrolix.com.taxilibrary.network.http.HttpService;

public class LoginModel implements ILoginModel{

	private HttpService mService;

	public LoginModel() {
		mService = HttpService.getInstance();
	}

	@Override
	public void getMessageCode(String phone, NetworkCallback callback) {
		mService.loginMessageCode(phone,callback);
	}

	@Override
	public void getVoiceCode(String phone,final NetworkCallback callback) {
		mService.loginVoiceCode(phone,callback);
	}
	@Override
	public void login(String phone, String mCode, NetworkCallback callback) {
		mService.loginWithMessage(phone,mCode,callback);
	}
	
}
