/*
 * Lets a user attach a phone number to the account named by the "type" and "openid" intent extras.
 * The screen collects a phone number and a verification code, and asks LoginPresenter first to
 * send a code, then to bind the number. Text watchers keep the phone and code fields in step with
 * the bind button, and the presenter reads them back through getPhone and getCode. When the
 * presenter reports a successful bind, the screen has the presenter save the returned user and
 * then finishes.
 */
package com.fendarel.ksdb.usercenter.bindPhone;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.snackbar.Snackbar;
import com.fendarel.ksdb.R;
import com.fendarel.ksdb.usercenter.TimeButton;
import com.fendarel.ksdb.usercenter.login.IloginView;
import com.fendarel.ksdb.usercenter.login.LoginPresenter;

import fenrolix.com.taxilibrary.activitys.BaseActivity;
import fenrolix.com.taxilibrary.utils.basic.ToastUtils;

import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity implements IloginView {


    private EditText etPhone;
    private EditText etCode;
    /**
     * Trimmed text of the phone field, null until the first edit; getPhone returns it, and that is
     * how the presenter reads it.
     */
    private String phone;
    private String code;
    private LoginPresenter mPresenter;
    private TimeButton mTimeButton;
    private Button btn;
    /**
     * type and openid come from intent extras and reach bindPhone unchanged; start adds no extras,
     * so a launch through start leaves both null.
     */
    private String type;
    private String openid;


    public static void start(Context mContext) {
        Intent intent = new Intent(mContext, BindPhoneActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    protected boolean lightTheme() {
        return false;
    }


    @Override
    protected int getTitleStringId() {
        return R.string.bind_phone;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void init() {
        etPhone = findViewById(R.id.et_phone);
        etCode = findViewById(R.id.et_code);
        mTimeButton = findViewById(R.id.btn_send);
        btn = findViewById(R.id.btn_bind_phone);
        initListener();
        type=getIntent().getStringExtra("type");
        openid=getIntent().getStringExtra("openid");
        // The presenter is built after the views are found; its onCreate may call setPhone and
        // setSendCodeBtnEnable, both empty here, so no stored phone is prefilled.
        mPresenter = new LoginPresenter(this, this);
        mPresenter.onCreate();
    }

    @Override
    public void setPhone(String phone) {

    }

    private void initListener() {
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                phone = editable.toString().trim();
                // The bind button is enabled only while both trimmed values are non-empty; isEmpty
                // treats a still-null other field as empty, so a phone alone, or only spaces,
                // keeps it disabled.
                btn.setEnabled(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code));
            }
        });
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                code = editable.toString().trim();
                btn.setEnabled(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code));
            }
        });

        mTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts exactly 11 digits starting with 1 whose second digit is 3 to 9:
                // "13812345678" passes, while "12812345678" and any 10-digit number fail. On
                // failure the label is reset and clearTimer is called, and no request is sent.
                if (phone == null || !phone.matches("^1[3-9]\\d{9}$")) {
                    mTimeButton.setText(getResources().getString(R.string.send_verification_code));
                    mTimeButton.clearTimer();
                    Snackbar.make(mTimeButton, getResources().getString(R.string.phone_number_correct),
                            Snackbar.LENGTH_LONG).show();
                    return;
                }
                mTimeButton.requestFocus();
                // The presenter reads the phone back through getPhone and schedules its 30-second
                // callback, which calls showNoReceiverBtn, empty here.
                mPresenter.getMessageCode();
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These guards repeat the enable rule; getPhone and getCode return the same fields
                // that bindPhone then sends.
                if (TextUtils.isEmpty(getPhone())) {
                    ToastUtils.show(R.string.phone_number_correct);
                    return;
                }

                if (TextUtils.isEmpty(getCode())) {
                    ToastUtils.show(R.string.input_verification_code);
                    return;
                }
                mPresenter.bindPhone(phone,code,type,openid);
            }
        });
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public String getPhone() {
        return phone;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public void setSendCodeBtnEnable(boolean b) {

    }

    @Override
    public void showFailedError(String s) {
        ToastUtils.show(s);
    }

    @Override
    public void showLoginSuccess() {

    }

    @Override
    public void thirdLoginReturn(String object) {


    }

    @Override
    public void bindPhoneSuccess(String response) {
        // Reached only after the presenter parsed the same response. If the body has no "user"
        // object, getJSONObject throws, saveLoginInfo is skipped, and the screen still finishes.
        try {
            JSONObject object=new JSONObject(response);
            JSONObject user=object.getJSONObject("user");
            // This saves the bound phone; saveLoginInfo also closes every activity tracked
            // by ActivityManager.
            mPresenter.saveLoginInfo(object,user);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void showSuccess() {

    }

    @Override
    public void showNoReceiverBtn() {

    }

    @Override
    public void hideNoReceiverBtn() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the presenter's pending callback keeps it from reaching this finished screen
        // after 30 seconds; clearTimer is then called on the send button.
        mPresenter.onDestory();
        mTimeButton.clearTimer();
    }
}
