/*
 * A TabLayout that draws a 5-pixel strip of translucent black (alpha 0x99) along its bottom edge.
 * The strip is drawn after super.onDraw, so it sits on top of the normal drawing.
 */
package com.fendarel.ksdb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

public class MyTabLayout extends TabLayout {

    private Paint mPaint=new Paint();

    public MyTabLayout(Context context) {
        this(context,null);
    }

    public MyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.parseColor("#99000000"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0,getHeight()-5,getWidth(),getHeight(),mPaint);
    }
}
