package com.belrazo.binder.ui.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;

/**
 * Checks on the running process: the app runs its start-up work in its main process only.
 */
public class MimeTypes {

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
}
