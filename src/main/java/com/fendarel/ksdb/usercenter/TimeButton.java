/*
 * A button that, on each click, starts a 60-second countdown and only then passes the click to the
 * owner's listener. While counting it stays disabled and shows the seconds left. clearTimer, run
 * by the timer's onFinish or by the owner, cancels the timer, restores the saved text and enables
 * the button.
 */
package com.fendarel.ksdb.usercenter;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.fendarel.ksdb.R;

/**
 * 获取验证码按钮：点击后先开始 60 秒倒计时（期间不可点），再交给 setOnClickListener 设置的监听。
 * clearTimer() 停止倒计时，恢复原文字并重新可点。
 */
public class TimeButton extends Button {
    private static final long LENGTH = 60 * 1000;

    private OnClickListener mOnClickListener;
    private CountDownTimer mTimer;
    private CharSequence mText;

    public TimeButton(Context context) {
        this(context, null);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Installed through super so the override below stores later listeners instead of
        // replacing this wrapper.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startTimer();
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v);
                }
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    private void startTimer() {
        // Saved before the label changes so clearTimer can put the original text back.
        mText = getText();
        setEnabled(false);
        mTimer = new CountDownTimer(LENGTH, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: with 58,001 ms left, (58001 + 999) / 1000 = 59.
                setText(getResources().getString(R.string.time_button_count, (millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                clearTimer();
            }
        }.start();
    }

    public void clearTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mText != null) {
            setText(mText);
            mText = null;
        }
        setEnabled(true);
    }
}
