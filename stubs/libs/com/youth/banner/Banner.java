// Stand-in for com.youth.banner.Banner (banner library 1.4.x): shows its images through the loader it
// is given, one at a time, turning to the next every few seconds, with a row of dots under them.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Stacks one ImageView per image, built by the loader, in this FrameLayout and shows only the
 * current one. A row of dots at the bottom marks it white. start() rebuilds all of it, so it needs
 * the loader set first whenever there are images. With two or more images, mNext moves to the next
 * one every 3 s, wrapping at the end, and it pauses while the view is detached. Unlike the
 * library's ViewPager-based banner, the images cannot be swiped.
 */
public class Banner extends FrameLayout {
    private static final long DELAY = 3000;

    private ImageLoader mImageLoader;
    private int mIndicatorGravity = Gravity.CENTER_HORIZONTAL;
    private List<?> mImages = new ArrayList<>();
    private final List<ImageView> mImageViews = new ArrayList<>();
    private final LinearLayout mIndicator;
    private int mCurrent;

    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            show((mCurrent + 1) % mImageViews.size());
            postDelayed(this, DELAY);
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIndicator = new LinearLayout(context);
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    /** BannerConfig.LEFT, CENTER or RIGHT. */
    public Banner setIndicatorGravity(int type) {
        if (type == BannerConfig.LEFT) {
            mIndicatorGravity = Gravity.LEFT;
        } else if (type == BannerConfig.RIGHT) {
            mIndicatorGravity = Gravity.RIGHT;
        } else {
            mIndicatorGravity = Gravity.CENTER_HORIZONTAL;
        }
        return this;
    }

    public Banner setImages(List<?> images) {
        mImages = images;
        return this;
    }

    /** Builds one view per image through the loader and shows the first. */
    public Banner start() {
        removeCallbacks(mNext);
        removeAllViews();
        mImageViews.clear();
        mIndicator.removeAllViews();
        int dot = (int) (8 * getResources().getDisplayMetrics().density);
        for (Object path : mImages) {
            ImageView imageView = mImageLoader.createImageView(getContext());
            mImageLoader.displayImage(getContext(), path, imageView);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mImageViews.add(imageView);
            View point = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dot, dot);
            lp.setMargins(dot / 2, 0, dot / 2, 0);
            mIndicator.addView(point, lp);
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | mIndicatorGravity);
        params.bottomMargin = dot;
        addView(mIndicator, params);
        if (!mImageViews.isEmpty()) {
            show(0);
            if (mImageViews.size() > 1) {
                postDelayed(mNext, DELAY);
            }
        }
        return this;
    }

    private void show(int index) {
        mCurrent = index;
        for (int i = 0; i < mImageViews.size(); i++) {
            mImageViews.get(i).setVisibility(i == index ? VISIBLE : GONE);
            GradientDrawable point = new GradientDrawable();
            point.setShape(GradientDrawable.OVAL);
            point.setColor(i == index ? Color.WHITE : 0x88FFFFFF);
            mIndicator.getChildAt(i).setBackground(point);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(mNext);
        if (mImageViews.size() > 1) {
            postDelayed(mNext, DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mNext);
        super.onDetachedFromWindow();
    }
}
