/*
 * Wires the login layout to LoginPresenter. Each button only forwards to a presenter method. The
 * presenter calls back through the IloginView methods to read the typed phone and code, show
 * toasts, toggle the voice-code button or open phone binding. Several of those callbacks are left
 * empty here. Registration with ActivityManager in init and removal in onDestroy keep this page in
 * the list that a global finishAll walks.
 */
package com.fendarel.ksdb.usercenter.register;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fendarel.ksdb.R;
import com.fendarel.ksdb.usercenter.TimeButton;
import com.fendarel.ksdb.usercenter.bindPhone.BindPhoneActivity;
import com.fendarel.ksdb.usercenter.login.IloginView;
import com.fendarel.ksdb.usercenter.login.LoginPresenter;
import com.fendarel.ksdb.util.ActivityManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import fenrolix.com.taxilibrary.activitys.BaseActivity;
import fenrolix.com.taxilibrary.utils.basic.ToastUtils;

import org.json.JSONObject;

/**
 * 登录页：手机号 + 验证码登录（LoginPresenter.login），收不到短信时可要语音验证码；QQ 登录
 * （LoginPresenter.loginWithQQorWX），没有手机号的 QQ 账号转去绑定手机号。
 * 登录成功后 saveLoginInfo 调用 ActivityManager.finishAll()，本页也在其中，随之关闭。
 */
public class SelectCountryActivity extends BaseActivity implements IloginView {

    private EditText etPhone;
    private EditText etCode;
    private TimeButton mTimeButton;
    private Button mVoiceButton;
    private LoginPresenter mPresenter;

    @Override
    protected boolean lightTheme() {
        return false;
    }

    @Override
    protected int getTitleStringId() {
        return R.string.login_title;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_select_country;
    }

    @Override
    protected void init() {
        // Paired with removeActivity in onDestroy; without it finishAll would not reach this page.
        ActivityManager.getInstance().addActivity(this);
        etPhone = findViewById(R.id.et_phone);
        etCode = findViewById(R.id.et_code);
        // The layout's send button has to be a TimeButton, since clearTimer is called on it here
        // and in onDestroy.
        mTimeButton = findViewById(R.id.btn_send);
        Button btnLogin = findViewById(R.id.btn_login);
        mVoiceButton = findViewById(R.id.btn_voice_code);
        // Created before any listener below can fire, and started by onCreate as the last step of
        // init.
        mPresenter = new LoginPresenter(this, this);

        mTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TimeButton has already disabled itself and started counting before this runs. An
                // empty phone therefore has to undo that with clearTimer, or the user would wait
                // 60 seconds before trying again.
                if (TextUtils.isEmpty(getPhone())) {
                    mTimeButton.clearTimer();
                    ToastUtils.show(R.string.phone_number_correct);
                    return;
                }
                mPresenter.getMessageCode();
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.login();
            }
        });
        mVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.getVoiceCode();
            }
        });
        findViewById(R.id.btn_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new instance is created on each tap with this activity; the login result
                // arrives in mQQListener.
                Tencent.createInstance("YOUR_QQ_APP_ID", SelectCountryActivity.this)
                        .login(SelectCountryActivity.this, "all", mQQListener);
            }
        });
        mPresenter.onCreate();
    }

    /**
     * On success, optString yields an empty string for a missing key, so a response lacking openid
     * or access_token still reaches the presenter. Errors show a toast, and cancelling does
     * nothing.
     */
    private final IUiListener mQQListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            JSONObject object = (JSONObject) response;
            mPresenter.loginWithQQorWX("qq", object.optString("openid"), object.optString("access_token"), "", "", "");
        }

        @Override
        public void onError(UiError error) {
            showFailedError("登录失败！");
        }

        @Override
        public void onCancel() {
        }
    };

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void setPhone(String mPhone) {
        etPhone.setText(mPhone);
    }

    @Override
    public String getPhone() {
        // Trimmed so an entry made only of spaces counts as empty in the send-button check.
        return etPhone.getText().toString().trim();
    }

    @Override
    public String getCode() {
        return etCode.getText().toString().trim();
    }

    @Override
    public void setSendCodeBtnEnable(boolean bool) {
        // Only toggles the enabled state. A running countdown keeps going, and its onFinish
        // re-enables the button anyway.
        mTimeButton.setEnabled(bool);
    }

    @Override
    public void showFailedError(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void showLoginSuccess() {
    }

    /**
     * 第三方账号没有手机号：去绑定手机号
     */
    @Override
    public void thirdLoginReturn(String object) {
        JSONObject user = new JSONObject();
        try {
            // If the string isn't JSON or has no "user" object, the empty object stays. Both
            // extras below then become empty strings, and BindPhoneActivity still opens.
            user = new JSONObject(object).getJSONObject("user");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, BindPhoneActivity.class);
        intent.putExtra("type", user.optString("type"));
        intent.putExtra("openid", user.optString("openid"));
        startActivity(intent);
    }

    @Override
    public void bindPhoneSuccess(String response) {
    }

    @Override
    public void showSuccess() {
    }

    @Override
    public void showNoReceiverBtn() {
        mVoiceButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNoReceiverBtn() {
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        mVoiceButton.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().removeActivity(this);
        mPresenter.onDestory();
        // Stops the countdown so its tick and finish callbacks don't keep updating the button
        // after the page is gone.
        mTimeButton.clearTimer();
    }
}
