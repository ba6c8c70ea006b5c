/*
 * An image view that accepts only taps landing inside a quarter circle. position, read from the
 * fanPosition attribute or set by setPosition, picks which corner the circle is measured from. On
 * ACTION_UP the touch point is mirrored so it is measured from that corner. If its distance is
 * within the view width, the listener gets clickFan.
 */
package com.fendarel.ksdb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.fendarel.ksdb.R;

/**
 * Describe: 扇形点击区域
 */
public class FanShapeClickView extends AppCompatImageView {

    private OnClickFanListener onClickFanListener;

    //左上0，右上1，左下2，右下3
    private int position = 0;

    public FanShapeClickView(Context context) {
        this(context, null);
    }

    public FanShapeClickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FanShapeClickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FanShapeClickView);
            // Reads fanPosition; defaults to 0, the top-left fan.
            position = ta.getInt(R.styleable.FanShapeClickView_fanPosition, 0);
            ta.recycle();
        } catch (Exception e) {
            // Any failure while reading the attributes is rethrown unchecked, so building the view
            // fails.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * 拦截触摸事件：
     * 在扇形内的点击有效
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();
            float right = getWidth() - x;
            float bottom = getHeight() - y;

            // Position 0 measures from the bottom-right corner, 1 from the bottom-left, 2 from the
            // top-right and 3 from the top-left. For example, with position 0 on a 200x200 view, a
            // tap at (190,190) becomes (10,10) with a distance of about 14 and is accepted. A tap
            // at (10,10) becomes (190,190) with a distance of about 269 and is ignored.
            if (position == 1) {
                y = getHeight() - y;
            } else if (position == 2) {
                x = getWidth() - x;
            } else if (position == 3) {
                // Nothing
            } else {
                x = right;
                y = bottom;
            }

            //计算点到原点的距离
            float distance = (float) Math.sqrt(x * x + y * y);
            // The radius is getWidth(), so on a view that is not square the height plays no part
            // in the limit.
            if (distance <= getWidth() && onClickFanListener != null) {
                onClickFanListener.clickFan(this);
            }
        }
        // Every event is consumed, including taps outside the fan, and performClick is not called.
        return true;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setOnClickFanListener(OnClickFanListener onClickFanListener) {
        this.onClickFanListener = onClickFanListener;
    }

    public interface OnClickFanListener {
        void clickFan(FanShapeClickView view);
    }
}
