/*
 * Inflates a control bar with a start button and minus and plus buttons inside this LinearLayout.
 * One click listener is fanned out to all three buttons, and setClickEnable switches only minus
 * and plus on or off.
 */
package com.fendarel.ksdb.massager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fendarel.ksdb.R;

public class DoubleDeviceControlView extends LinearLayout {
    public ImageView mIvStartUse;
    public ImageView mIvSub;
    public ImageView mIvPlus;
    public View.OnClickListener onClickListener;

    public DoubleDeviceControlView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public DoubleDeviceControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public DoubleDeviceControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Passing this as the root attaches the layout's children to this view, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_massager_double_control, this);
        mIvStartUse = findViewById(R.id.iv_start_use);
        mIvSub = findViewById(R.id.iv_sub);
        mIvPlus = findViewById(R.id.iv_plus);
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        mIvStartUse.setOnClickListener(onClickListener);
        mIvSub.setOnClickListener(onClickListener);
        mIvPlus.setOnClickListener(onClickListener);
    }

    /**
     * The start button keeps its clickable state whatever is passed here.
     */
    public void setClickEnable(boolean isClickEnable) {
        mIvPlus.setClickable(isClickEnable);
        mIvSub.setClickable(isClickEnable);
    }
}
