package com.fendarel.ksdb.usercenter.login;

/**
 * What the presenter needs from a screen. getCode returns the entered verification code, and the
 * setters report progress and results.
 */
public interface IloginView {
	public void showLoading();
	public void hideLoading();
	
	public void setPhone(String mPhone);

	public String getPhone();
	
	public String getCode();
	
	public void setSendCodeBtnEnable(boolean bool);
	
	public void showFailedError(String msg);

	public void showLoginSuccess();

	public void thirdLoginReturn(String object);

	void bindPhoneSuccess(String response);

	void showSuccess();

	void showNoReceiverBtn();

	void hideNoReceiverBtn();

}
