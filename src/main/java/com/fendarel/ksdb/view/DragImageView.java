/*
 * An image view that the user drags inside the screen and that fires a click on a tap.
 * onSizeChanged records the view's first size. Each move shifts the view by the finger's raw
 * movement, keeps it inside the screen bounds and lays it out there. On release, the position is
 * saved as the margins of new 40dp RelativeLayout params so that later layout passes keep it. The
 * move step casts the layout params to RelativeLayout.LayoutParams, so the parent must be a
 * RelativeLayout.
 */
package com.fendarel.ksdb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.fendarel.ksdb.util.MyLogUtil;

import fenrolix.com.taxilibrary.utils.ScreenUtil;

public class DragImageView extends AppCompatImageView {


    public DragImageView(Context context) {
        this(context, null);
    }

    public DragImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private final int screenWidth;
    private final int screenHeight;
    private Context mContext;
    public DragImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        final DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        // The lower drag limit is the display height minus 50 pixels.
        screenHeight = dm.heightPixels - 50;
    }

    private int lastX, lastY;
    private int width, height;
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        MyLogUtil.e("onSizeChanged   " + w + "      " + h);
        // Only the first size is kept. Later size changes, such as the 40dp params applied on
        // release, do not change width or height.
        if (width == 0) {
            width = w;
            height = h;
        }
    }

    private boolean isMove;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                MyLogUtil.e("ACTION_DOWN");
                //获取到手指按下的时候的坐标位置
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                MyLogUtil.e("ACTION_MOVE");
                //获得当前手指移动的坐标
                final int offsetX = (int) event.getRawX() - lastX;
                final int offsetY = (int) event.getRawY() - lastY;
                isMove = true;
                //移动
                int l = getLeft() + offsetX;
                int t = getTop() + offsetY;
                int r = l + width;
                int b = t + height;
                // 更新在屏幕中的位置
                //这里限定左边，上，右，下面的位置不能越过当前屏幕
                if (l < 0) {
                    l = 0;
                    r = l + width;
                }

                if (r > screenWidth) {
                    r = screenWidth;
                    l = r - width;
                }

                if (t < 0) {
                    t = 0;
                    b = t + height;
                }

                if (b > screenHeight) {
                    b = screenHeight;
                    t = b - height;
                }
                //最终移动位置
                layout(l, t, r, b);
                //再次获得手指移动后的位置坐标，之后会用到
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) getLayoutParams();
                // The margins match the new position, so a later layout request does not move the
                // view back.
                params1.leftMargin = l;
                params1.topMargin = t;
                break;
            case MotionEvent.ACTION_UP:
                MyLogUtil.e("ACTION_UP");
                //设置悬浮宽高
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(mContext, 40.0F), ScreenUtil.dp2px(mContext, 40.0F));
                //设置悬浮距左边为getLeft，距顶部为getTop
                params2.setMargins(getLeft(), getTop(), 0, 0);
                //设置参数
                this.setLayoutParams(params2);

                // isMove is set by any ACTION_MOVE, so the tap check runs only when no move events
                // arrived. The click fires if either offset from the down point is under 3 px, and
                // negative offsets also pass.
                if (!isMove) {
                    final int offx = (int) event.getRawX() - lastX;
                    final int offy = (int) event.getRawY() - lastY;
                    if (offx < 3 || offy < 3) {
                        //是点击事件
                        performClick();
                    }
                }
                isMove = false;
                break;
        }
        // Returning true for every action keeps this view receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }
}
