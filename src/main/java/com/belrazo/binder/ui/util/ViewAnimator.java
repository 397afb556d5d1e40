/*
 * Animates a view's layout height from a start value to either its natural measured height or
 * zero, writing each frame into its LayoutParams. When the animation ends, the view gets the
 * requested visibility and its height returns to WRAP_CONTENT.
 */
package com.belrazo.binder.ui.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small view animations.
 */
public class ViewAnimator {

    /**
     * Slides a view open or shut: to VISIBLE it grows from fromHeight to its full height, to any
     * other visibility it shrinks from fromHeight to nothing and then takes that visibility.
     */
    public static void animateHeight(final View view, int fromHeight, final int visibility) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        int toHeight = 0;
        if (visibility == View.VISIBLE) {
            // The view is made visible first so that it can be measured and is seen while it
            // grows.
            view.setVisibility(View.VISIBLE);
            // Measuring with UNSPECIFIED in both directions gives the height the view wants with
            // no width limit.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            toHeight = view.getMeasuredHeight();
        }
        ValueAnimator animator = ValueAnimator.ofInt(fromHeight, toHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // A view without LayoutParams does not animate, but it still gets its visibility
                // at the end.
                if (params != null) {
                    params.height = (Integer) animation.getAnimatedValue();
                    view.setLayoutParams(params);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(visibility);
                if (params != null) {
                    // Returning to WRAP_CONTENT lets later content changes resize the view.
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    view.setLayoutParams(params);
                }
            }
        });
        animator.start();
    }
}
