/*
 * Flip timing and slide animations are set once in the constructor. setList rebuilds the text
 * lines from the beans and starts flipping only when there is more than one.
 */
package com.fendarel.ksdb.view.adview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fendarel.ksdb.R;
import com.fendarel.ksdb.bean.ADBean;

import java.util.List;

/**
 * 滚动文字条：每条 ADBean 一行，从下往上逐条滚动。
 */
public class VerticalADView extends ViewFlipper {
    private static final int INTERVAL = 3000;
    private static final int DURATION = 500;

    public VerticalADView(Context context) {
        this(context, null);
    }

    public VerticalADView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(INTERVAL);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    /**
     * Offsets are fractions of the view's own height. The incoming line moves from 1, just below,
     * to 0, and the outgoing one from 0 to -1, just above, each over 500 ms.
     */
    private Animation slide(float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        return animation;
    }

    public void setList(List<ADBean> list) {
        // Stopping and clearing first lets a new list replace the old one; an empty list leaves
        // the view blank and still.
        stopFlipping();
        removeAllViews();
        for (ADBean bean : list) {
            TextView textView = new TextView(getContext());
            textView.setText(bean.getContent());
            textView.setSingleLine(true);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            textView.setTextColor(getResources().getColor(R.color.ad_text));
            addView(textView);
        }
        // 只有一条时不滚动
        if (list.size() > 1) {
            startFlipping();
        }
    }
}
