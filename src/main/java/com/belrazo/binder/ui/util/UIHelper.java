/*
 * Every startFragment variant builds its Intent through the private intent helper, so the fragment
 * class name, optional args and tag reach MXStackActivity under the same extras. The two ForResult
 * variants hand that Intent to the fragment, while the others start it from the context.
 * showActionWords swaps each icon-only menu item's view for a TextView that carries the icon above
 * its title. showNavigationWord wraps the toolbar's current navigation icon in the Drawable that
 * withWord builds, which draws the shape above a 12sp word. The toasts differ only in length and
 * in whether they are centered.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.ui.common.MXStackActivity;

/**
 * Toasts, screens opened with one fragment named by class (MXStackActivity's extras), and toolbar
 * actions and placeholder buttons shown with their word.
 */
public class UIHelper {

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * It is the same short toast as showToast, moved to the middle of the screen.
     */
    public static void showCenterToast(Context context, int resId) {
        Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Unlike showMessage, this long toast is centered.
     */
    public static void showWarning(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private static Intent intent(Context context, Class<?> activityClass, String fragmentName, Bundle args, String tag) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, fragmentName);
        // Null args or tag leave the key out entirely, so the key is absent rather than mapped to
        // null.
        if (args != null) {
            intent.putExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS, args);
        }
        if (tag != null) {
            intent.putExtra(MXStackActivity.EXTRA_FRAGMENT_TAG, tag);
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void startFragment(Context context, Class<?> activityClass, String fragmentName, Bundle args) {
        context.startActivity(intent(context, activityClass, fragmentName, args, null));
    }

    public static void startFragmentWithTag(Context context, Class<?> activityClass, String fragmentName, Bundle args,
                                            String tag) {
        context.startActivity(intent(context, activityClass, fragmentName, args, tag));
    }

    /** Opens the screen for a result that the fragment receives under the request code. */
    public static void startFragmentForResult(Activity activity, Fragment fragment, int requestCode,
                                              Class<?> activityClass, String fragmentName, Bundle args) {
        // Starting through the fragment sends the result to the fragment's onActivityResult. The
        // activity only supplies the Intent's context, so NEW_TASK is never added here.
        fragment.startActivityForResult(intent(activity, activityClass, fragmentName, args, null), requestCode);
    }

    public static void startFragmentForResultWithTag(Activity activity, Fragment fragment, int requestCode,
                                                     Class<?> activityClass, String fragmentName, Bundle args,
                                                     String tag) {
        fragment.startActivityForResult(intent(activity, activityClass, fragmentName, args, tag), requestCode);
    }

    /** Shows each toolbar action's word under its icon, so that the actions tell themselves apart. */
    public static void showActionWords(final Activity activity, Menu menu) {
        // This converts 8dp to pixels and truncates the result. For example, a density of 1.5
        // gives 12px and a density of 2 gives 16px.
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            // Items without an icon keep the toolbar's default rendering. Items that already have
            // an action view are skipped, so calling this again does not wrap the words a second
            // time.
            if (item.getIcon() == null || item.getActionView() != null) {
                continue;
            }
            TextView word = new TextView(activity);
            // The word view takes the menu item's id, so a lookup by that id finds the view.
            word.setId(item.getItemId());
            word.setText(item.getTitle());
            word.setTextColor(Color.WHITE);
            word.setTextSize(12);
            word.setGravity(Gravity.CENTER);
            word.setPadding(padding, 0, padding, 0);
            word.setEnabled(item.isEnabled());
            // The enabled state is copied only once. A later setEnabled on the item does not reach
            // this view.
            word.setAlpha(item.isEnabled() ? 1f : 0.5f);
            word.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
            word.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An action view takes the taps that the menu item would have received. This
                    // routes them back through the options-panel feature, so the activity's
                    // onOptionsItemSelected hears them as a normal tap.
                    activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                }
            });
            item.setActionView(word);
        }
    }

    /** Shows the toolbar's Back or Close placeholder with its word under it, which also describes it. */
    public static void showNavigationWord(Toolbar toolbar, int wordRes, int color) {
        // The toolbar needs a navigation icon set before this call, because withWord sizes and
        // draws that icon.
        toolbar.setNavigationIcon(withWord(toolbar.getContext(), toolbar.getNavigationIcon(), wordRes, color));
        // The same string resource becomes the content description, so accessibility services read
        // the word that is shown.
        toolbar.setNavigationContentDescription(wordRes);
    }

    /** The placeholder shape with its word under it, for a button that shows no text of its own. */
    public static Drawable withWord(Context context, final Drawable shape, int wordRes, int color) {
        // The word is resolved once here, so the drawable keeps this text for as long as it lives.
        final String word = context.getString(wordRes);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        // Scaled pixels follow the user's font size. For example, with a scaled density of 3, 12sp
        // becomes 36px.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics()));
        paint.setColor(color);
        return new Drawable() {
            @Override
            public int getIntrinsicWidth() {
                // The width is whichever is wider, the shape or the text. For example, a 24px
                // shape and a 40.3px word give a width of 41.
                return Math.max(shape.getIntrinsicWidth(), (int) Math.ceil(paint.measureText(word)));
            }

            @Override
            public int getIntrinsicHeight() {
                // The text's line height (descent minus a negative ascent) is stacked under the
                // shape.
                return shape.getIntrinsicHeight() + (int) Math.ceil(paint.descent() - paint.ascent());
            }

            @Override
            public void draw(Canvas canvas) {
                Rect bounds = getBounds();
                // Bounds smaller than its own size (a toolbar action's icon is 32dp at most) shrink it whole.
                float scale = Math.min(1f, Math.min(bounds.width() / (float) getIntrinsicWidth(),
                        bounds.height() / (float) getIntrinsicHeight()));
                canvas.save();
                // Scaling around the top center keeps the content centered and anchored to the
                // top. For example, a 48×60 intrinsic size in 32×32 bounds scales by min(0.667,
                // 0.533) = 0.533.
                canvas.scale(scale, scale, bounds.centerX(), bounds.top);
                // The shape is centered horizontally in unscaled coordinates, and the canvas scale
                // then shrinks it around that center.
                int left = bounds.centerX() - shape.getIntrinsicWidth() / 2;
                shape.setBounds(left, bounds.top, left + shape.getIntrinsicWidth(), bounds.top + shape.getIntrinsicHeight());
                shape.draw(canvas);
                // The baseline is set so the text's descent ends exactly at the intrinsic bottom.
                canvas.drawText(word, bounds.centerX(), bounds.top + getIntrinsicHeight() - paint.descent(), paint);
                // This restore pairs with the save above, so the scale does not leak into later
                // drawing on the canvas.
                canvas.restore();
            }

            @Override
            public void setAlpha(int alpha) {
                shape.setAlpha(alpha);
                // Alpha fades the shape and the word together.
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter filter) {
                // The filter reaches only the shape, so the word keeps the color it was given.
                shape.setColorFilter(filter);
            }

            @Override
            public int getOpacity() {
                // The area around the shape and text stays transparent.
                return PixelFormat.TRANSLUCENT;
            }
        };
    }

    /** Opens a file for signature. */
    public static void openSignatureFile(Context context, com.belrazo.binder.model.entity.Binder2 binder,
                                         com.belrazo.binder.model.entity.SignatureFile file, boolean readOnly) {
        // The call passes straight to PageLauncher with the same arguments.
        com.belrazo.binder.ui.common.PageLauncher.openSignature(context, binder, file, readOnly);
    }
}
