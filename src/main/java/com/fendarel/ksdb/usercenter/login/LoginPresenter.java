/*
 * Drives phone-code login, third-party login and phone binding for a screen that implements
 * IloginView. Each public action checks its conditions, issues an HttpService request and maps the
 * callbacks onto view methods. A successful login stores the token and user id in the DeviceInfo
 * singleton. It then either hands the raw response back for phone binding or saves the profile
 * through saveLoginInfo, which also uploads a push device token and calls finishAll. A Handler
 * schedules a 30-second callback after each text-code request, and onDestory must be called to
 * remove it.
 */
package com.fendarel.ksdb.usercenter.login;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.fendarel.ksdb.R;
import com.fendarel.ksdb.util.ActivityManager;
import com.fendarel.ksdb.util.MyLogUtil;
import com.tencent.tauth.Tencent;

import fenrolix.com.taxilibrary.DeviceInfo;
import fenrolix.com.taxilibrary.activitys.BaseActivity;
import fenrolix.com.taxilibrary.bean.ResponseCommonParamsBean;
import fenrolix.com.taxilibrary.network.AppErrorEnums;
import fenrolix.com.taxilibrary.network.biz.NetworkCallback;
import fenrolix.com.taxilibrary.network.http.HttpService;
import fenrolix.com.taxilibrary.observer.Notify;
import fenrolix.com.taxilibrary.utils.basic.LogUtil;
import fenrolix.com.taxilibrary.utils.basic.MyUtil;
import fenrolix.com.taxilibrary.utils.basic.PreferencesUtils;
import fenrolix.com.taxilibrary.utils.basic.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter {

    private ILoginModel mLoginModel;

    private IloginView mLoginView;
    private BaseActivity mContext;

    private static final String TAG = "LoginPresenter";
    /**
     * Created in the constructor with the no-argument Handler, so it posts to the Looper of the
     * thread that constructs the presenter.
     */
    private Handler mhandler;


    public LoginPresenter(IloginView mLoginView, BaseActivity mContext) {
        this.mLoginView = mLoginView;
        this.mContext = mContext;
        mLoginModel = new LoginModel();
        mhandler = new Handler();
    }


    /**
     * Calls showNoReceiverBtn. removeCallbacks drops every pending post of this one instance, so
     * callbacks left by repeated requests are cleared at once.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mLoginView.showNoReceiverBtn();
        }
    };

    public void getMessageCode() {
        if (!MyUtil.isNetworkConnected()) {
            mLoginView.showFailedError("无网络！");
            return;
        }

        final String phone = mLoginView.getPhone();

        // No loading indicator is shown for text codes, unlike getVoiceCode.
        mLoginModel.getMessageCode(phone, new NetworkCallback() {

            @Override
            public void onResponse(Object response, ResponseCommonParamsBean mParams) {
                mLoginView.showSuccess();
            }

            @Override
            public void onErrorResponse(ResponseCommonParamsBean error) {
                mLoginView.showFailedError(error.getErrorStr());
            }

            @Override
            public void onErrorNetwork(String error) {
                ToastUtils.show(mContext.getResources().getString(R.string.text_err_net));
            }
        });
        // Posted after the request is queued rather than inside a callback, so it fires even when
        // the request fails; each call adds one more pending post.
        mhandler.postDelayed(runnable, 1000 * 30);//发送验证码的回调
    }

    private void notifiState() {
        mLoginView.setSendCodeBtnEnable(true);
        mhandler.removeCallbacks(runnable);
    }

    public void getVoiceCode() {
        if (!MyUtil.isNetworkConnected()) {
            mLoginView.showFailedError("无网络！");
            return;
        }
        // Every callback below calls hideLoading first, so the indicator clears on success, on a
        // server error and on a network error alike.
        mLoginView.showLoading();
        final String phone = mLoginView.getPhone();

        mLoginModel.getVoiceCode(phone, new NetworkCallback() {
            @Override
            public void onResponse(Object response, ResponseCommonParamsBean mParams) {
                mLoginView.hideLoading();
                mLoginView.showSuccess();
            }

            @Override
            public void onErrorResponse(ResponseCommonParamsBean error) {
                mLoginView.hideLoading();
                mLoginView.showFailedError(error.getErrorStr());
            }

            @Override
            public void onErrorNetwork(String error) {
                mLoginView.hideLoading();
                ToastUtils.show(mContext.getResources().getString(R.string.text_err_net));
            }
        });
    }


    public void login() {//登录
        if (!MyUtil.isNetworkConnected()) {
            mLoginView.showFailedError("无网络！");
            return;
        }

        final String mCode = mLoginView.getCode();
        String mPhone = mLoginView.getPhone();

        // Unlike getMessageCode and bindPhone, login checks both inputs itself before it shows the
        // loading indicator.
        if (TextUtils.isEmpty(mPhone) || TextUtils.isEmpty(mCode)) {
            mLoginView.showFailedError("请输入手机号及验证码");
            return;
        }
        mLoginView.showLoading();
        // Calls HttpService directly, using the same method that LoginModel.login forwards to, so
        // mLoginModel is not used here.
        HttpService.getInstance().loginWithMessage(mPhone, mCode, new NetworkCallback() {

            @Override
            public void onResponse(Object response, ResponseCommonParamsBean params) {
                mLoginView.hideLoading();
                loginSuccess(response, params);
            }

            @Override
            public void onErrorResponse(ResponseCommonParamsBean params) {
                mLoginView.hideLoading();
                // A wrong code and an expired code both show the same code_error message; any
                // other server code shows the server's own text.
                if (params.getCode() == AppErrorEnums.APP_CODE_WRONG.getCode()) {
                    mLoginView.showFailedError(mContext.getResources().getString(R.string.code_error));
                } else if (params.getCode() == AppErrorEnums.APP_CODE_TIMEOUT.getCode()){
                    mLoginView.showFailedError(mContext.getResources().getString(R.string.code_error));
                } else {
                    mLoginView.showFailedError(params.getErrorStr());
                }
            }

            @Override
            public void onErrorNetwork(String error) {
                mLoginView.hideLoading();
                LogUtil.e(TAG, "login onError: " + error);
                mLoginView.showFailedError("登录失败！");
                // On a network failure the QQ SDK session is also logged out through a new Tencent
                // instance, as in both error paths of loginWithQQorWX.
                Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
                tencent.logout(mContext);
            }
        });
    }

    /**
     * 获取openid accessToken nickname等信息后调用
     */

    public void loginWithQQorWX(String type, String openid, String accessToken, String nickname, String headimgurl, String sex) {
        // Success goes through loginSuccess, as code login does. Every callback calls hideLoading,
        // though this method never calls showLoading itself.
        HttpService.getInstance().loginWithQQorWX(type, openid, accessToken, nickname, headimgurl, sex, new NetworkCallback() {
            @Override
            public void onResponse(Object o, ResponseCommonParamsBean responseCommonParamsBean) {
                MyLogUtil.e(o.toString());
                mLoginView.hideLoading();
                loginSuccess(o, responseCommonParamsBean);
            }

            @Override
            public void onErrorResponse(ResponseCommonParamsBean responseCommonParamsBean) {
                mLoginView.hideLoading();
                mLoginView.showFailedError(responseCommonParamsBean.getErrorStr());
                Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
                tencent.logout(mContext);
            }

            @Override
            public void onErrorNetwork(String s) {
                Log.d("loginWithQQorWX", "登录失败信息为：" + s);
                mLoginView.hideLoading();
                mLoginView.showFailedError("登录失败！");
                Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
                tencent.logout(mContext);
            }
        });
    }

    public void bindPhone(String phone, String code, String type, String openid) {
        HttpService.getInstance().bindPhone(phone, code, type, openid, new NetworkCallback() {
            @Override
            public void onResponse(Object o, ResponseCommonParamsBean responseCommonParamsBean) {
                Log.i("bindPhone", "success is :" + o.toString());
                // The token is stored before parsing, so it is kept even if the body is not valid
                // JSON. bindPhoneSuccess is reached only when parsing succeeds.
                DeviceInfo.getInstance().setToken(responseCommonParamsBean.getToken());
                //本地保存登录信息
                try {
                    JSONObject object = new JSONObject(o.toString());
                    // optString yields "" for a missing userId, so the stored uid is then empty
                    // and the call does not fail.
                    String userId = object.optString("userId");
                    DeviceInfo.getInstance().setUid(userId);
                    // The raw string is passed on, and the view parses it again to read the user
                    // object.
                    mLoginView.bindPhoneSuccess(o.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(ResponseCommonParamsBean responseCommonParamsBean) {
                Log.i("bindPhone", "errorResponse is :" + responseCommonParamsBean.toString());
                // Neither error path shows or hides loading, since bindPhone never shows it.
                mLoginView.showFailedError(responseCommonParamsBean.getErrorStr());
            }

            @Override
            public void onErrorNetwork(String s) {
                Log.i("bindPhone", "network error is : " + s);
                ToastUtils.show(mContext.getResources().getString(R.string.text_err_net));

            }
        });
    }

    private void loginSuccess(Object response, ResponseCommonParamsBean params) {
        Log.i("微信或者QQ", "微信或者QQ授权成功后的返回信息：" + response.toString());
        // The token is stored before parsing, so a body that is not valid JSON still leaves it
        // set, while no uid or profile is saved.
        DeviceInfo.getInstance().setToken(params.getToken());

        try {
            JSONObject object = new JSONObject(response.toString());
            // getJSONObject throws when "user" is absent, which ends the method in the catch with
            // only the token stored.
            JSONObject user = object.getJSONObject("user");
            String mPhone = user.optString("phone");
            String userId = object.optString("userId");
            DeviceInfo.getInstance().setUid(userId);
            //phone为空跳到绑定手机号的页面，phone不为空则直接存信息
            Log.d("loginSuccess", mPhone);
            // optString returns "" when phone is missing, and an empty phone gives the same
            // result, so either case sends the raw response to thirdLoginReturn for binding; only
            // a non-empty phone goes straight to saveLoginInfo.
            if (mPhone.isEmpty()) {
                mLoginView.thirdLoginReturn(response.toString());//绑定手机号
            } else {
                saveLoginInfo(object, user);//本地保存登录信息
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Stores the phone of the server's answer, user.phone. A missing birthday makes optLong
     * return 0, which formats as the epoch day "1970-01-01", or "1969-12-31" in time zones west of
     * UTC.
     */
    public void saveLoginInfo(JSONObject object, JSONObject user) {
        DeviceInfo.getInstance().setPhoneNumber(user.optString("phone"));
        DeviceInfo.getInstance().setIsLogin(true);
        // Observers are notified before the profile fields below are written to DeviceInfo.
        Notify.getInstance().notifyChange("SYSTEM_LOGING_SUCCESS");

        String gender = user.optString("sex");
        String nickname = user.optString("nickname");
        String headimgurl = user.optString("headimgurl");
        long longBirth = user.optLong("birthday");
        Date birth = new Date(longBirth);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String stringbirth = sdf.format(birth);
        DeviceInfo.getInstance().setSex(gender);
        DeviceInfo.getInstance().setImgLink(headimgurl);
        DeviceInfo.getInstance().setNickName(nickname);
        DeviceInfo.getInstance().setUserType(user.optString("type"));
        DeviceInfo.getInstance().setNickName(nickname);
        DeviceInfo.getInstance().setBirth(stringbirth);
        // The device-token upload and finishAll run last, after every field has been stored.
        sendRegistrationToServer();
        ActivityManager.getInstance().finishAll();
    }


    /**
     * 登录时将设备Token传到服务器
     */
    private void sendRegistrationToServer() {

        String mToken = "";
        // The preference key depends on whether the static DeviceInfo.phone is empty:
        // "DEVICE_TOKEN" when it is, "DEVICE_TOKEN_JPUSH" when it is not.
        if (TextUtils.isEmpty(DeviceInfo.phone)) {
            mToken = PreferencesUtils.getString("DEVICE_TOKEN");
        } else {
            mToken = PreferencesUtils.getString("DEVICE_TOKEN_JPUSH");
        }

        // With no stored token there is nothing to upload; whatever the outcome, the result is
        // only logged.
        if (TextUtils.isEmpty(mToken)) {
            return;
        }

        HttpService.getInstance().sendDeviceToken(mToken, 3, new NetworkCallback() {

            @Override
            public void onResponse(Object response, ResponseCommonParamsBean params) {
                Log.e(TAG, "上传成功" + params.getCode());
            }

            @Override
            public void onErrorResponse(ResponseCommonParamsBean params) {
                Log.e(TAG, "上传失败" + params.getCode());
            }

            @Override
            public void onErrorNetwork(String error) {
                Log.e(TAG, "上传失败" + error);
            }
        });
    }


    public void onCreate() {

        // Only an 11-character value starting with 1 is handed to the view: "13800000000" passes,
        // while "+8613800000000", at 14 characters, does not. The characters after the first are
        // not checked, unlike in the activity's pattern.
        if (!TextUtils.isEmpty(DeviceInfo.phone) && DeviceInfo.phone.startsWith("1") && DeviceInfo.phone.length() == 11) {
            mLoginView.setPhone(DeviceInfo.phone);
            mLoginView.setSendCodeBtnEnable(true);
        }

    }

    public void onDestory() {
        // Must be called when the view goes away; it drops any pending showNoReceiverBtn callback
        // so that the callback cannot reach a destroyed view.
        mhandler.removeCallbacks(runnable);
    }

}
