/*
 * Stand-in for the CircularBarPager library's CircularBarPager (not served for androidx): a frame
 * holding a progress ring, an androidx ViewPager inside it and a dot indicator at the bottom.
 */
package com.github.omadahealth.circularbarpager.library;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

public class CircularBarPager extends FrameLayout {

    private final CircularBar mCircularBar;
    private final ViewPager mViewPager;
    private final CirclePageIndicator mCirclePageIndicator;

    public CircularBarPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;

        mCircularBar = new CircularBar(context);
        addView(mCircularBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The pages sit inside the ring.
        mViewPager = new ViewPager(context);
        int inset = (int) (2 * mCircularBar.getStrokeWidth());
        mViewPager.setPadding(inset, inset, inset, inset);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mCirclePageIndicator = new CirclePageIndicator(context);
        addView(mCirclePageIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (16 * density),
                Gravity.BOTTOM));
        mCirclePageIndicator.setViewPager(mViewPager);
    }

    public void setViewPagerAdapter(PagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
        mCirclePageIndicator.invalidate();
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public CircularBar getCircularBar() {
        return mCircularBar;
    }

    public CirclePageIndicator getCirclePageIndicator() {
        return mCirclePageIndicator;
    }

    public void addListener(Animator.AnimatorListener listener) {
        mCircularBar.addListener(listener);
    }
}
