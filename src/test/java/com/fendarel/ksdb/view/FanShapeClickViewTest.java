/*
 * Checks that a FanShapeClickView set to rightBottom counts a tap as a click only inside its
 * quarter circle.
 */
package com.fendarel.ksdb.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fendarel.ksdb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FanShapeClickViewTest {

    /**
     * A field, since the click lambda cannot assign a local; JUnit builds a new instance for each
     * test, so it starts at 0.
     */
    private int clicks;

    /** 右下角的扇形（position 3）以左上角为圆心，半径为宽度 */
    @Test
    public void tapCountsOnlyInsideTheQuarterCircleOfItsCorner() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fanPosition, "rightBottom").build();
        FanShapeClickView view = new FanShapeClickView(activity, attrs);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // Layout fixes the width at 100, which is the radius.
        view.layout(0, 0, 100, 100);
        view.setOnClickFanListener(v -> clicks++);

        // 60² + 80² = 10000 = 100², so this tap lies exactly on the arc and still counts; 90,90
        // gives 16200, which is outside, so the count stays 1.
        tap(view, 60, 80);
        assertEquals(1, clicks);
        tap(view, 90, 90);
        assertEquals(1, clicks);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
