package com.belrazo.binder.ui.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Slides a bar (a header or footer) in or out.
 */
public class BarAnimator {

    /**
     * Slides the view to the vertical offset, then gives it the visibility; a visible bar shows
     * while it slides.
     */
    public static void slideTo(final View view, int translationY, final int visibility) {
        if (view == null) {
            return;
        }
        if (visibility == View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        view.animate().translationY(translationY).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(visibility);
            }
        }).start();
    }
}
