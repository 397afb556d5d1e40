package com.belrazo.binder.ui.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;
import android.app.Activity;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import com.belrazo.binder.tracking.ActivityTracker;
import android.app.AlertDialog;
import com.belrazo.mepwl.R;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import com.belrazo.binder.ui.common.ProgressDialogs;

/**
 * Checks on the running process: the app runs its start-up work in its main process only.
 */
public class MimeTypes {

    /**
     * Whether the file name names an image, by its extension.
     */
    public static boolean isImage(String path) {
        String type = path == null ? null : java.net.URLConnection.guessContentTypeFromName(path);
        return type != null && type.startsWith("image/");
    }

    /**
     * True in any process of the app other than its main one (whose name is the package name).
     */
    public static boolean isSecondaryProcess(Context context) {
        String name = getProcessName(context);
        return name != null && !TextUtils.equals(name, context.getPackageName());
    }

    /**
     * True in the app's ":remote" process.
     */
    public static boolean isRemoteProcess(Context context) {
        String name = getProcessName(context);
        return name != null && name.endsWith(":remote");
    }

    /**
     * The name of this process, or null when the system does not tell it.
     */
    private static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    /**
     * True on a large screen (sw600dp and up).
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPhoneDevice(Context context) {
        return !isTablet(context);
    }

    /**
     * True when the device has a connected network.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * True for a host name with a dot (e.g. "acme.example.com") or a host:port; false for a bare
     * site name such as "sales".
     */
    public static boolean isDomain(String text) {
        return !TextUtils.isEmpty(text) && (text.indexOf('.') > 0 || text.indexOf(':') > 0);
    }

    /**
     * True for a domain that names a scheme or a host with a dot or a port.
     */
    public static boolean isFullDomain(String text) {
        return !TextUtils.isEmpty(text) && (text.contains("://") || isDomain(text));
    }

    /**
     * True when an open activity of the app has this class name.
     */
    public static boolean isActivityRunning(Context context, String className) {
        for (Activity activity : ActivityTracker.getInstance(context).getActivities()) {
            if (activity.getClass().getName().equals(className) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    public static void hideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftKeyboard(Context context, View view) {
        hideSoftInput(context, view);
    }

    public static void hideKeyboard(Context context, View view) {
        hideSoftInput(context, view);
    }

    /**
     * True when a network is connected. Otherwise shows a no-connection alert whose Retry button
     * runs retry, and returns false.
     */
    public static boolean checkNetwork(Context context, Runnable retry) {
        if (isNetworkAvailable(context)) {
            return true;
        }
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(R.string.No_Internet_Connection)
                    .setMessage(R.string.Please_try_again_once_you_have_a_network_connection)
                    .setNegativeButton(R.string.OK, null);
            if (retry != null) {
                builder.setPositiveButton(R.string.Retry, (dialog, which) -> retry.run());
            }
            builder.show();
        }
        return false;
    }

    public static boolean ensureAccess(Context context, Runnable retry) {
        return checkNetwork(context, retry);
    }

    /**
     * Lists the installed mail apps as a context menu on the view (item id = index in the
     * returned list) and opens it; the screen starts the picked app.
     */
    public static List<ResolveInfo> showMailApps(Context context, View anchor, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (email == null ? "" : email)));
        final List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, 0);
        anchor.setOnCreateContextMenuListener((menu, v, menuInfo) -> {
            for (int i = 0; i < apps.size(); i++) {
                menu.add(0, i, i, apps.get(i).loadLabel(context.getPackageManager()));
            }
        });
        anchor.showContextMenu();
        return apps;
    }

    /**
     * Tells the user the request failed; the listener hears when the alert is closed.
     */
    public static void showErrorDialog(Activity activity, final MXAlertDialog.OnConfirmListener listener) {
        MXAlertDialog.showAlert(activity, activity.getString(com.belrazo.mepwl.R.string.Something_went_wrong),
                new MXAlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick() {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                });
    }

    /** Shows the app's progress dialog; the callback hears when it shows. */
    public static void showProgress(Context context, MXAlertDialog.Callback callback) {
        ProgressDialogs.show(context);
        if (callback != null) {
            callback.onDone();
        }
    }

    /** Hides the app's progress dialog; the callback hears when it is gone. */
    public static void hideProgress(Context context, MXAlertDialog.Callback callback) {
        ProgressDialogs.dismiss();
        if (callback != null) {
            callback.onDone();
        }
    }

    /** Tells the user the request succeeded; the listener hears when the alert is closed. */
    public static void showSuccessDialog(Context context, MXAlertDialog.OnButtonClickListener listener) {
        MXAlertDialog.showAlert(context, context.getString(com.belrazo.mepwl.R.string.Success), listener);
    }

    /** Tells the user the request failed; the listener hears when the alert is closed. */
    public static void showErrorDialog(Context context, MXAlertDialog.OnButtonClickListener listener) {
        MXAlertDialog.showAlert(context, context.getString(com.belrazo.mepwl.R.string.Something_went_wrong), listener);
    }

    /** Whether the device is in a phone call (the audio is taken by it). */
    public static boolean isInPhoneCall(Context context) {
        android.media.AudioManager audio = (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio != null && audio.getMode() == android.media.AudioManager.MODE_IN_CALL;
    }
}
