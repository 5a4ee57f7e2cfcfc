// Stand-in for WilliamChart (com.db.chart) animation: how a chart's lines grow in (or sink out):
// a ValueAnimator of 1 s with the given interpolator, fading in from the given alpha, then the end action.
package com.db.chart.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

public class Animation {
    private static final long DURATION = 1000;
    private TimeInterpolator interpolator = new DecelerateInterpolator();
    private int fromAlpha = 255;
    private Runnable endAction;

    public Animation setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public Animation fromAlpha(int alpha) {
        fromAlpha = alpha;
        return this;
    }

    public Animation withEndAction(Runnable action) {
        endAction = action;
        return this;
    }

    /** Used by the chart: animates from..to, calling update each frame and the end action at the end. */
    public ValueAnimator start(float from, float to, ValueAnimator.AnimatorUpdateListener update) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(DURATION);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(update);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (endAction != null) endAction.run();
            }
        });
        animator.start();
        return animator;
    }

    /** The alpha (0-255) of the lines at the given fraction (0-1) of the way in. */
    public int alphaAt(float fraction) {
        return Math.round(fromAlpha + (255 - fromAlpha) * fraction);
    }
}
