/*
 * Shows the SDK dashboard screen. On create it registers a local broadcast receiver that can close
 * the screen, initialises DashboardManager, applies theme colours to the views and to the static
 * annotation defaults, loads a branding logo from a stored path or by download, and adds a
 * DashboardFragment once. Collapsing the app bar switches between the toolbar logo and the
 * expanded logo and scales the expanded one. On resume, a pending context event goes to the
 * client's listener when the intent is a splash intent. onDestroy unregisters the receiver,
 * releases the manager and removes the offset listener.
 */
package com.belrazo.mepsdk.internal.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import annotation.drawing.core.DrawingDefaults;
import annotation.drawing.core.ShapeDefaults;

import com.belrazo.binder.framework.base.BaseActivity;
import com.belrazo.binder.common.branding.BrandingManager;
import com.belrazo.binder.common.theme.ThemeManager;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.Attachment3;
import com.belrazo.binder.ui.annotation.pageview.widget.WidgetDefaults;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.binder.ui.util.ImageSaver;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MepConnectionManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.dashboard.DashboardFragment;
import com.belrazo.mepsdk.helper.AppUtils;
import com.belrazo.mepsdk.helper.DeepLinkHandler;
import com.belrazo.mepsdk.manager.DashboardHelper;
import com.belrazo.mepsdk.manager.DashboardManager;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.util.Log;

public class DashboardActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, AppBarLayout.OnOffsetChangedListener {

    private static final String TAG = DashboardActivity.class.getSimpleName();
    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView logo;
    private ImageView expandLogo;

    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy, so it only
     * receives broadcasts sent through that manager while the activity exists.
     */
    private BroadcastReceiver hideWindowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "com.belrazo.ACTION_HIDE_MAIN_WINDOW")) {
                Log.i(TAG, "onReceive: ACTION_HIDE_MAIN_WINDOW");
                finish();
            }
        }
    };
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private ImageButton profileButton;
    private View expandLayout;

    /**
     * Runs from onResume, so every resume whose current intent is a splash intent calls the
     * listener again, unless a deep-link check is in progress.
     */
    private void dispatchPendingEvent(Context context) {
        if (!DeepLinkHandler.getInstance().isChecking()) {
            // dispatch pending event
            if (AppUtils.isSplashIntent(getIntent())) {
                // The cast requires MEPClient.getInstance to return a MepConnectionManager, or a
                // ClassCastException is thrown.
                MepConnectionManager manager = (MepConnectionManager) MEPClient.getInstance();
                EventListener<Context> listener = manager.getContextListener();
                if (listener != null) {
                    // The listener receives this activity, not the context argument.
                    listener.onEvent(this);
                }
            }
        }
    }

    // Replaces the logo with the customized logo.
    private void loadLogo(String path) {
        // decodeFile gives null for a path it cannot decode, and then every view keeps its current
        // image and visibility.
        Bitmap bm = BitmapFactory.decodeFile(path);
        // a 453x174 logo goes to the expanded area, any other one to the toolbar
        if (bm != null) {
            if (bm.getWidth() == 453 && bm.getHeight() == 174) {
                expandLayout.setVisibility(View.VISIBLE);
                if (expandLogo != null) {
                    expandLogo.setImageBitmap(bm);
                }
                if (logo != null) {
                    // The toolbar logo also gets a copy scaled by 0.5, which shows once the bar
                    // collapses past halfway.
                    logo.setImageBitmap(ImageSaver.scaleBitmap(bm, 0.5f));
                }
            } else {
                if (logo != null) {
                    // A width of 687 keeps the icon tint set in onCreate. Any other width clears
                    // the filter so the bitmap shows in its own colours.
                    if (bm.getWidth() != 687) {
                        logo.setColorFilter(null);
                    }
                    logo.setVisibility(View.VISIBLE);
                    logo.setImageBitmap(bm);
                }
                if (expandLayout != null) {
                    expandLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly. The default handling would pop the fragment added with addToBackStack
        // and leave an empty container.
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // This button is hidden in onCreate, so a tap here only logs.
        if (id == R.id.btn_back) {
            Log.i(TAG, "onClick: close button tapped");
        } else if (id == R.id.btn_profile) {
            Intent intent = ProfileDetailsActivity.createIntent(this, ProfileInteractorImpl.getInstance().getCurrentUser(), false, false);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unregister call in onDestroy.
        IntentFilter hideWindowIntentFilter = new IntentFilter("com.belrazo.ACTION_HIDE_MAIN_WINDOW");
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(hideWindowReceiver, hideWindowIntentFilter);

        // init runs before the layout is set, and attach runs only after the views and fragment
        // exist.
        DashboardManager.getInstance().init();

        super.setContentView(R.layout.wl_activity_dashboard_main);

        logo = (ImageView) findViewById(R.id.iv_logo);
        // The tint can be cleared later by loadLogo, depending on the logo's size.
        logo.setColorFilter(ThemeManager.getInstance().getIconTintColor());

        expandLayout = findViewById(R.id.layout_expand);
        findViewById(R.id.include_toolbar_close);
        expandLogo = (ImageView) findViewById(R.id.iv_logo_expand);
        expandLogo.setColorFilter(ThemeManager.getInstance().getIconTintColor());

        String logoPath = BrandingManager.getInstance().getLogoUrl();
        // With no stored path, the logo is downloaded asynchronously. Progress and errors are
        // ignored, and only a non-null local path gets loaded.
        if (TextUtils.isEmpty(logoPath)) {
            BrandingManager.getInstance().downloadLogo(new Attachment3.EntityListener() {
                @Override
                public void onProgress(String binderID, long done, long total) {
                }

                @Override
                public void onError(String binderID, int status, String desc) {
                }

                @Override
                public void onCompleted(String binderID, String localPath) {
                    ProfileInteractorImpl.cacheLogo(localPath);
                    if (localPath != null) {
                        loadLogo(localPath);
                    }
                }
            });
        } else {
            loadLogo(logoPath);
        }

        // setup status bar color
        qiu.niorgai.StatusBarCompat.setStatusBarColor(this, ThemeManager.getInstance().getPrimaryColor());

        // set annotation default color
        int annotationDefaultColor = ThemeManager.getInstance().getAnnotationColor();
        // These are static fields, so every annotation layer, widget and shape created afterwards
        // in the process uses the theme colour set here.
        ActionLayer.defaultColorFilter = ThemeManager.getInstance().getAnnotationColorFilter();

        WidgetDefaults.defaultColor = annotationDefaultColor;

        DrawingDefaults.defaultColor = annotationDefaultColor;
        ShapeDefaults.defaultColor = annotationDefaultColor;

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(this);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_bar);
        collapsingToolbar.setContentScrimColor(ThemeManager.getInstance().getPrimaryColor());
        collapsingToolbar.setBackgroundColor(ThemeManager.getInstance().getPrimaryColor());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ImageButton back = (ImageButton) findViewById(R.id.btn_back);
        // hide the back button
        back.setVisibility(View.GONE);
        back.setOnClickListener(this);
        profileButton = (ImageButton) findViewById(R.id.btn_profile);
        profileButton.setOnClickListener(this);
        profileButton.setOnLongClickListener(this);
        profileButton.setColorFilter(ThemeManager.getInstance().getIconTintColor());
        // When the activity is recreated, the fragment manager restores the existing fragment.
        // Skipping the add in that case keeps a second dashboard from being stacked.
        if (getSupportFragmentManager().findFragmentById(R.id.layout_fragment) == null) {
            DashboardFragment fragment = null;
            Intent intent = getIntent();
            if (intent != null) {
                String from = intent.getStringExtra("from_tag");
                // Signup mode is true only when the "from_tag" extra equals "signup". A missing
                // extra gives null and so false.
                fragment = DashboardFragment.newInstance("signup".equals(from));
            } else {
                fragment = DashboardFragment.newInstance(false);
            }
            // add the dashboard fragment
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.layout_fragment, fragment,
                    DashboardFragment.TAG);
            transaction.addToBackStack(null);
            transaction.commit();
        }

        // Attached last, so the manager sees a fully built screen.
        DashboardManager.getInstance().attach(this);
    }

    @Override
    protected void onDestroy() {
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(hideWindowReceiver);

        DashboardManager.getInstance().release();
        // Uses the field stored in onCreate.
        appBarLayout.removeOnOffsetChangedListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onLongClick(View v) {
        DashboardHelper.handleLongClick(this);
        // Returning false leaves the long press unconsumed, so the view can still deliver a click
        // on release and open the profile.
        return false;
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes the next onResume run dispatchPendingEvent against the new
        // intent instead of the one that first started the activity.
        super.setIntent(intent);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is zero when the bar is fully expanded and grows negative as it
        // collapses, so its absolute value measures the distance collapsed.
        int offset = Math.abs(verticalOffset);
        int total = appBarLayout.getTotalScrollRange();
        // A bar with no scroll range has nothing to animate, and returning here avoids dividing by
        // zero below.
        if (total == 0) {
            return;
        }
        // With total 200, an offset of 40 hides the toolbar logo and scales the expanded logo to
        // 0.8, and an offset of 100 gives 0.5. An offset of 150 takes the other branch, shows the
        // toolbar logo and gives 0.25.
        if (offset <= total / 2) {
            logo.setVisibility(View.GONE);
            float alpha = 1 - (((float) offset) / total);
            // In this branch the scale only reaches 0.5 at exactly half the range, so the clamp
            // keeps it from dropping below half.
            if (alpha < 0.5) {
                alpha = 0.5f;
            }
            expandLogo.setScaleX(alpha);
            expandLogo.setScaleY(alpha);
        } else {
            logo.setVisibility(View.VISIBLE);
            float alpha = 1 - (((float) offset) / total);
            // Past halfway the scale is already near or below 0.5, and the cap stops it exceeding
            // 0.5 when total is odd.
            if (alpha > 0.5) {
                alpha = 0.5f;
            }
            expandLogo.setScaleX(alpha);
            expandLogo.setScaleY(alpha);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        dispatchPendingEvent(this);

    }

    public static Intent createIntent(Context context) {
        Bundle bundle = new Bundle();
        // An empty bundle adds no extras, so the dashboard opens without signup mode.
        return createIntentWithExtras(context, bundle);
    }

    public static Intent createIntentWithExtras(Context context, Bundle bundle) {
        Intent intent = new Intent(context, DashboardActivity.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK. Activity callers stay in their own task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtras(bundle);
        return intent;
    }

    public static Intent createIntentWithTag(Context context, String fromTag) {
        Bundle bundle = new Bundle();
        // A null or empty tag adds no extra, so the fragment is created with signup mode false.
        if (!TextUtils.isEmpty(fromTag)) {
            bundle.putString("from_tag", fromTag);
        }
        return createIntentWithExtras(context, bundle);
    }

}
