/*
 * Shows a Snackbar whose view is re-laid out to float at the bottom center of its parent.
 */
package com.belrazo.mepsdk.helper;

import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SnackbarUtils {
    public static void showSnackbar(final View view, final int resId, final int duration) {
        final Snackbar snackbar = Snackbar.make(view, resId, duration);
        View sbView = snackbar.getView();
        ViewGroup.LayoutParams oriParams = sbView.getLayoutParams();
        // Keeps the original width and height but swaps in FrameLayout parameters so gravity and
        // margins can be set. The margins of 8 are raw pixels.
        FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(
                oriParams.width, oriParams.height);

        // make the Snackbar float at the bottom of the screen
        newParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        newParams.bottomMargin = 8;
        newParams.leftMargin = 8;
        newParams.rightMargin = 8;

        sbView.setLayoutParams(newParams);
        snackbar.show();

    }
}
