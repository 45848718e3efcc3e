/*
 * Stand-in for the CircularBarPager library's progress ring (not served for androidx): a grey ring
 * with an arc over it that shows the progress (0 to 100) clockwise from the top.
 */
package com.github.omadahealth.circularbarpager.library;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CircularBar extends View {

    private static final float MAX_PROGRESS = 100f;

    private float mProgress = 0f;
    private ValueAnimator mAnimator;
    private final List<Animator.AnimatorListener> mListeners = new ArrayList<>();
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    CircularBar(Context context) {
        super(context);
        float stroke = 8 * getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        mTrackPaint.setColor(Color.LTGRAY);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(stroke);
        mArcPaint.setColor(Color.rgb(0x2E, 0x9E, 0x5B));
    }

    float getStrokeWidth() {
        return mArcPaint.getStrokeWidth();
    }

    private void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    void addListener(Animator.AnimatorListener listener) {
        mListeners.add(listener);
    }

    /**
     * Moves the progress from start to end over duration milliseconds.
     */
    public void animateProgress(int start, int end, int duration) {
        if (mAnimator != null) mAnimator.cancel();
        mAnimator = ValueAnimator.ofFloat(start, end);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Float) animation.getAnimatedValue());
            }
        });
        for (Animator.AnimatorListener listener : mListeners) {
            mAnimator.addListener(listener);
        }
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mArcPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        mOval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawOval(mOval, mTrackPaint);
        canvas.drawArc(mOval, -90f, 360f * mProgress / MAX_PROGRESS, false, mArcPaint);
    }
}
