package com.belrazo.binder.ui.meet.floating;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrazo.binder.ui.common.MeetLauncher;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

/**
 * The small window the live meet shrinks to while its screen is away: it shows over the app and
 * other apps, and a tap opens the meet screen again on the panel that was on screen.
 */
public class FloatingWindowManager {
    private static final String TAG = "FloatingWindowManager";
    private static final FloatingWindowManager INSTANCE = new FloatingWindowManager();

    private int panel = -1;
    private TextView window;

    public static FloatingWindowManager getInstance() {
        return INSTANCE;
    }

    /** Shows the floating window with the panel that was on screen. */
    public void showFloatingWindow(int panel, Activity activity) {
        this.panel = panel;
        Log.i(TAG, "showFloatingWindow: panel={}", panel);
        final Context app = activity.getApplicationContext();
        // The system refuses an overlay window until the user lets the app draw over others.
        if (window != null || Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(app)) {
            return;
        }
        window = new TextView(app);
        window.setText(R.string.Meet_In_Progress);
        window.setTextColor(Color.WHITE);
        window.setBackgroundColor(Color.rgb(46, 125, 50));
        window.setPadding(32, 24, 32, 24);
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("panel_id", FloatingWindowManager.this.panel);
                MeetLauncher.launch(app, args);
            }
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, Build.VERSION.SDK_INT >= 26
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).addView(window, params);
    }

    public void hideFloatingWindow() {
        panel = -1;
        if (window != null) {
            ((WindowManager) window.getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(window);
            window = null;
        }
    }

    public boolean isShowing() {
        return window != null;
    }
}
