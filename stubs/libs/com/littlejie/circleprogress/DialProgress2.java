// Stand-in for com.littlejie.circleprogress.DialProgress2 (a dial progress view): an open ring whose arc
// follows the progress (0..15, the massager's levels), the level written in its middle, and tick marks
// round the ring when setDial(true).
package com.littlejie.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a grey open ring from 135° through 270°. Over it goes a pink arc sized by the progress,
 * which is clamped to 0..15, so 5 sweeps 270·5/15 = 90°. The number sits centred in the ring. With
 * setDial(true), 16 ticks are drawn just inside the ring.
 */
public class DialProgress2 extends View {
    private static final int MAX = 15;
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mDial;
    private int mProgress;

    public DialProgress2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDial(boolean dial) {
        mDial = dial;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2 - stroke;
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mRect, START_ANGLE, SWEEP_ANGLE, false, mPaint);
        mPaint.setColor(0xFFE85A8C);
        canvas.drawArc(mRect, START_ANGLE, SWEEP_ANGLE * mProgress / MAX, false, mPaint);

        if (mDial) {
            mPaint.setStrokeWidth(stroke / 4);
            mPaint.setColor(Color.GRAY);
            float inner = radius - stroke * 1.5f;
            float outer = radius - stroke;
            for (int i = 0; i <= MAX; i++) {
                double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * i / MAX);
                canvas.drawLine(cx + (float) Math.cos(angle) * inner, cy + (float) Math.sin(angle) * inner,
                        cx + (float) Math.cos(angle) * outer, cy + (float) Math.sin(angle) * outer, mPaint);
            }
        }

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextSize(size / 4);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(mProgress), cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
    }
}
