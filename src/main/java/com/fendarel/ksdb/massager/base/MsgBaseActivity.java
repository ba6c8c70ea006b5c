/*
 * Gives every screen that extends it a shared start-up and one loading dialog. onCreate sets the
 * layout from getLayoutId, registers the activity with ActivityManager, colours the status bar,
 * then wires the optional back, title and right-hand views found by fixed ids. Only after that
 * does it call initView and initData, so subclass code runs with those fields already set.
 * showProgressDialog and dismissProgressDialog share the ProgressDialog built in onCreate, and
 * onDestroy dismisses it and unregisters the activity.
 */
package com.fendarel.ksdb.massager.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fendarel.ksdb.R;
import com.fendarel.ksdb.util.ActivityManager;
import com.fendarel.ksdb.util.StatusBarUtil;

public abstract class MsgBaseActivity extends AppCompatActivity {

    /**
     * Created once in onCreate and reused by every show and dismiss call; it is not rebuilt after
     * being dismissed.
     */
    protected ProgressDialog mProgressDialog;
    protected Context mContext;
    protected ImageView ivBack;
    protected TextView mTvRight;
    protected TextView tvTitle;

    /**
     * 标题
     */
    protected abstract String setTitle();

    protected abstract String setRightTitle();

    /**********************************************************************************************************
     * 布局ID
     */
    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById below, or those lookups return null.
        setContentView(getLayoutId());
        mContext = this;
        ActivityManager.getInstance().addActivity(this);
        setStatusBar();
        mProgressDialog = new ProgressDialog(mContext);
        tvTitle = findViewById(R.id.tv_title);
        ivBack = findViewById(R.id.iv_title_back);
        // Each title view is optional: a layout without the id leaves the field null and that part
        // is skipped.
        if (ivBack != null) {
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MsgBaseActivity.this.finish();
                }
            });
        }
        if (tvTitle != null) {
            tvTitle.setText(setTitle());
        }
        mTvRight = findViewById(R.id.tv_help);
        if (mTvRight != null) {
            // A null right title hides the view; any non-null string, even an empty one, shows it
            // and routes clicks to onRightClick. setRightTitle is called twice, so it should
            // return the same value each time.
            if (setRightTitle() != null) {
                mTvRight.setVisibility(View.VISIBLE);
                mTvRight.setText(setRightTitle());
                mTvRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRightClick();
                    }
                });
            } else {
                mTvRight.setVisibility(View.GONE);
            }
        }
        // Subclass setup runs last, after the dialog and the title views exist.
        initView();
        initData();
    }

    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bg_massage_title));
    }

    /**
     * 右侧按钮点击事件
     **/
    protected abstract void onRightClick();

    /**
     * 初始化布局
     **/
    protected abstract void initView();

    /**
     * 初始化数据
     **/
    protected abstract void initData();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dismissProgressDialog skips a finishing screen, so a dialog still up is dismissed here.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        ActivityManager.getInstance().removeActivity(this);
    }

    /**
     * 显示遮罩
     ***/
    public void showProgressDialog() {
        // If the string lookup throws, the empty text makes the overload below return without
        // showing anything.
        String loding = "";
        try {
            loding = getResources().getString(R.string.loding);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.showProgressDialog(loding);
    }

    public void showProgressDialog(String info) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        // A dialog already on screen is left as it is, so repeated calls do not stack dialogs or
        // reset the message.
        if (mProgressDialog == null || mProgressDialog.isShowing()) {
            return;
        }

        if (mContext == null || MsgBaseActivity.this.isFinishing() || MsgBaseActivity.this.isDestroyed()) {
            return;
        }

        mProgressDialog.setMessage(info);
        // The back button can cancel the dialog, but a touch outside it cannot.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(true);
        try {
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            if (mContext == null || MsgBaseActivity.this.isFinishing() || MsgBaseActivity.this.isDestroyed()) {
                return;
            }
            mProgressDialog.dismiss();
        }
    }

}
