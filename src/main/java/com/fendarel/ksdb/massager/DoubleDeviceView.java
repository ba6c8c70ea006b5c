/*
 * Inflates a panel that shows one device's level, countdown, connection state, name and battery.
 * Its child views are public fields that callers update directly.
 */
package com.fendarel.ksdb.massager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendarel.ksdb.R;
import com.fendarel.ksdb.view.CountDownTextView;

public class DoubleDeviceView extends LinearLayout {
    /**
     * Each field is looked up once in initView and is null if the layout lacks that id.
     */
    public TextView mTvLevel;
    public CountDownTextView countDownTextView;
    public TextView mTvDeviceConnect;
    public TextView mTvDeviceName;
    public ImageView mIvBattery;
    public TextView mTvBattery;
    public TextView mTvLevelName;
    public LinearLayout mLlBatteryDeviceState;
    public LinearLayout mLlTime;

    public DoubleDeviceView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public DoubleDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public DoubleDeviceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflating into this attaches the layout, which the lookups below search.
        LayoutInflater.from(context).inflate(R.layout.view_double_device, this);
        mTvLevel = findViewById(R.id.tv_level);
        // The countdown text is the project's CountDownTextView and not a plain TextView.
        countDownTextView = findViewById(R.id.tv_countdown);
        mTvDeviceConnect = findViewById(R.id.tv_device_connect);
        mTvDeviceName = findViewById(R.id.tv_device_name);
        mIvBattery = findViewById(R.id.iv_battery);
        mTvBattery = findViewById(R.id.tv_power);
        mTvLevelName = findViewById(R.id.tv_level_name);
        // The battery and state row and the time row are exposed as containers, so callers can
        // show or hide each group as a whole.
        mLlBatteryDeviceState = findViewById(R.id.ll_battery_device_state);
        mLlTime = findViewById(R.id.ll_time);
    }

    public void updatePower(boolean isConnected, int power) {
    }
}
