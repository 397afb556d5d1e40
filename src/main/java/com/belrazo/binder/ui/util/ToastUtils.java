package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belrazo.binder.ui.common.MXStackActivity;
import java.net.URL;

/**
 * Small UI helpers shared by the binder screens.
 */
public class ToastUtils {

    /**
     * Closes the screen: finishes the activity.
     */
    public static void close(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Whether some installed app can handle the intent.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return context != null && !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean canResolve(Context context, Intent intent) {
        return context != null && intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Opens the url in the browser, when one is installed.
     */
    public static void openUrl(Context context, String url) {
        if (context == null || url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (canResolve(context, intent)) {
            context.startActivity(intent);
        }
    }

    /** Focuses the view and shows the keyboard for it after the delay (once the screen is laid out). */
    public static void showKeyboard(final View view, final Activity activity, long delayMs) {
        if (view == null || activity == null) {
            return;
        }
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }, delayMs);
    }

    public static void hideSoftKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Opens the fragment named by class in the given host activity (see MXStackActivity).
     */
    public static void startFragment(Context context, Class<?> activityClass, String fragmentName,
                                     Bundle args, String tag) {
        Intent intent = fragmentIntent(context, activityClass, fragmentName, args, tag);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * As startFragment, with the result delivered to the given fragment.
     */
    public static void startFragmentForResult(Context context, Fragment fragment, int requestCode,
                                              Class<?> activityClass, String fragmentName,
                                              Bundle args, String tag) {
        fragment.startActivityForResult(fragmentIntent(context, activityClass, fragmentName, args, tag),
                requestCode);
    }

    private static Intent fragmentIntent(Context context, Class<?> activityClass, String fragmentName,
                                         Bundle args, String tag) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, fragmentName);
        intent.putExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS, args);
        intent.putExtra(MXStackActivity.EXTRA_FRAGMENT_TAG, tag);
        return intent;
    }

    /** A short toast of a string resource. */
    public static void showToast(Context context, int resId) {
        android.widget.Toast.makeText(context, resId, android.widget.Toast.LENGTH_SHORT).show();
    }

    /** A short toast of a warning text. */
    public static void showWarning(Context context, String message) {
        android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
    }

    /** A long toast of a message, its title first when there is one. */
    public static void showMessage(Context context, String title, String message) {
        String text = title == null ? message : title + "\n" + message;
        android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_LONG).show();
    }

    /**
     * As startFragment, with the result delivered to the given activity under requestCode.
     */
    public static void startFragmentForResult(Activity activity, int requestCode, Class<?> activityClass,
                                              String fragmentName, Bundle args, String tag) {
        activity.startActivityForResult(fragmentIntent(activity, activityClass, fragmentName, args, tag), requestCode);
    }

    public static void openUrl(Context context, URL url) {
        if (url != null) {
            openUrl(context, url.toString());
        }
    }

    /** Width and height of the screen in pixels. */
    public static class ScreenSize {
        public final int width;
        public final int height;

        ScreenSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static ScreenSize getScreenSize(Context context) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new ScreenSize(metrics.widthPixels, metrics.heightPixels);
    }

    /** Plays a video in an app that plays it. */
    public static void playVideo(Context context, android.net.Uri uri) {
        view(context, uri, "video/*");
    }

    /** Plays an audio file (a voice message) here, one at a time. */
    public static void playAudio(Context context, android.net.Uri uri) {
        com.belrazo.binder.ui.chat.AudioRecorder.getInstance().play(context, uri);
    }

    /** Opens an address in the app that handles it. */
    public static void openUri(Context context, String uri) {
        view(context, android.net.Uri.parse(uri), null);
    }

    public static void showError(Context context, int resId) {
        android.widget.Toast.makeText(context, resId, android.widget.Toast.LENGTH_LONG).show();
    }

    private static void view(Context context, android.net.Uri uri, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (canResolve(context, intent)) {
            context.startActivity(intent);
        }
    }
}
