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
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import java.io.IOException;
import java.io.InputStream;

/**
 * Checks on the running process: the app runs its start-up work in its main process only.
 */
public class MimeTypes {

    public static boolean isMarshmallowOrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
    }

    /**
     * Phones keep the screen upright; tablets turn with the device.
     */
    public static void setupOrientation(android.support.v4.app.Fragment fragment) {
        Activity activity = fragment.getActivity();
        if (activity != null && !isTablet(activity)) {
            activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The local path of the file a picker returned: a file uri's path, or a copy of the content
     * in the app's cache; null when there is none.
     */
    public static String getPathFromIntent(Context context, android.content.Intent data) {
        android.net.Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = uri.getLastPathSegment() == null ? "picked" : uri.getLastPathSegment().replace('/', '_');
        java.io.File copy = new java.io.File(context.getCacheDir(), name);
        try (java.io.InputStream in = context.getContentResolver().openInputStream(uri);
             java.io.OutputStream out = new java.io.FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /**
     * A list of the options' labels (string resources) whose item ids are the options' keys; the
     * option under highlightKey shows in red.
     */
    public static android.widget.ArrayAdapter<String> createOptionsAdapter(Context context,
            final android.util.SparseIntArray options, final int highlightKey) {
        java.util.List<String> labels = new java.util.ArrayList<>();
        for (int i = 0; i < options.size(); i++) {
            labels.add(context.getString(options.valueAt(i)));
        }
        return new android.widget.ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, labels) {
            @Override
            public long getItemId(int position) {
                return options.keyAt(position);
            }

            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (view instanceof android.widget.TextView) {
                    ((android.widget.TextView) view).setTextColor(options.keyAt(position) == highlightKey
                            ? 0xFFE53935 : 0xFF212121);
                }
                return view;
            }
        };
    }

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

    public static void showSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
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

    /** The rotation in degrees an image file's EXIF data asks for; 0 when none or unreadable. */
    public static int getExifRotation(String path) {
        try {
            return toDegrees(new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {
            return 0;
        }
    }

    /** The rotation in degrees the EXIF data of the image at uri asks for; 0 when none. */
    public static int getImageRotation(Context context, Uri uri) {
        if (uri == null) {
            return 0;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? 0 : toDegrees(new ExifInterface(in).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {
            return 0;
        }
    }

    private static int toDegrees(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** A copy of the bitmap turned by degrees; the original is recycled. */
    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /** Tells the user something went wrong; the listener hears when the alert is closed. */
    public static void showErrorAlert(Activity activity, MXAlertDialog.OnButtonClickListener listener) {
        MXAlertDialog.showAlert(activity, activity.getString(com.belrazo.mepwl.R.string.Something_went_wrong),
                activity.getString(com.belrazo.mepwl.R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue),
                com.belrazo.mepwl.R.string.OK, listener);
    }

    /** Tells the user there is no network; the listener hears when the alert is closed. */
    public static void showNetworkErrorAlert(Activity activity, MXAlertDialog.OnButtonClickListener listener) {
        MXAlertDialog.showAlert(activity, activity.getString(com.belrazo.mepwl.R.string.No_Internet_Connection),
                activity.getString(com.belrazo.mepwl.R.string.Please_try_again_once_you_have_a_network_connection),
                com.belrazo.mepwl.R.string.OK, listener);
    }

    /** Removes the container's child views; a null container is left alone. */
    public static void clearViews(android.view.ViewGroup container) {
        if (container != null) {
            container.removeAllViews();
        }
    }

    /** Keeps the screen on (while recording) or lets it sleep again. */
    public static void setScreenAwake(boolean awake, android.support.v4.app.FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        if (awake) {
            activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** Whether the device records audio (has a microphone). */
    public static boolean isSupported(android.support.v4.app.FragmentActivity activity) {
        return activity != null && activity.getPackageManager()
                .hasSystemFeature(android.content.pm.PackageManager.FEATURE_MICROPHONE);
    }

    /** Lets the soft keyboard resize the screen (true) or pan it (false). */
    public static void update(boolean resize, android.support.v4.app.FragmentActivity activity) {
        if (activity != null) {
            activity.getWindow().setSoftInputMode(resize
                    ? android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    : android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /** Plays audio through the earpiece mode of a call (true) or the normal mode. */
    public static void setAudioMode(boolean inCall, android.support.v4.app.FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        android.media.AudioManager audio = (android.media.AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            audio.setMode(inCall ? android.media.AudioManager.MODE_IN_COMMUNICATION : android.media.AudioManager.MODE_NORMAL);
        }
    }
}
