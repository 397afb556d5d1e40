/*
 * A process-wide singleton that, once init runs, installs a default uncaught-exception handler in
 * front of the one already set. On a crash it writes a UTF-8 text report under the app's files
 * directory, then passes the same thread and error on to the earlier handler.
 */
package com.belrazo.mepwl.acra;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Crash reporting: an uncaught exception is written as a report file under files/crash_reports
 * (time, thread, stack trace) before the platform's handler ends the process as usual.
 */
public class AcraHelper {

    private static final String TAG = "AcraHelper";
    private static final AcraHelper INSTANCE = new AcraHelper();

    private boolean installed;

    public static AcraHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application app) {
        // The synchronized method and this flag make repeat calls do nothing, so the handler is
        // never wrapped twice.
        if (installed) {
            return;
        }
        installed = true;
        final File dir = new File(app.getFilesDir(), "crash_reports");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                writeReport(dir, thread, error);
                // With no earlier handler the report is written and nothing more happens here.
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }

    private static void writeReport(File dir, Thread thread, Throwable error) {
        long now = System.currentTimeMillis();
        // If the folder is missing and cannot be created the report is skipped, but the earlier
        // handler still runs.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        // The file name comes from the crash time in milliseconds, so each crash gets its own file
        // unless two happen in the same millisecond.
        File file = new File(dir, "crash-" + now + ".txt");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            out.write("time=" + now + "\nthread=" + thread.getName() + "\n");
            out.write(Log.getStackTraceString(error));
        } catch (IOException e) {
            Log.w(TAG, "cannot write crash report", e);
        }
    }
}
