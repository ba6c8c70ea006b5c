/*
 * Network operations behind phone login: logging in with a code, and sending a code by text or by
 * voice.
 */
package com.fendarel.ksdb.usercenter.login;

import fenrolix.com.taxilibrary.network.biz.NetworkCallback;

public interface ILoginModel {

	void login(String phone, String mCode, NetworkCallback callback);
	
	void getMessageCode(String phone, NetworkCallback callback);
	
	void getVoiceCode(String phone, final NetworkCallback callback);
}
