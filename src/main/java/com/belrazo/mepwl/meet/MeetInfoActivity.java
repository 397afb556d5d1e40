/*
 * Shows details of a loaded meet. `start` wraps the binder in a `BinderVoMapper`, parcels it with
 * Parceler under "UserBinderVO", and adds the domain. `onCreate` sets up the toolbar with an up
 * button, unwraps the binder and adds a meet fragment from `MepClient` into `layout_stack`. An
 * action from that fragment carrying a `Binder3` opens the anonymous name entry for that binder
 * with this screen's domain.
 */
package com.belrazo.mepwl.meet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.ui.vo.BinderVoMapper;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepsdk.meetdetails.MeetDetailsFragment;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.anonymous.AnonymousEnterNameActivity;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class MeetInfoActivity extends AppCompatActivity {
    private static final String TAG = MeetInfoActivity.class.getName();
    private Binder3 userBinder;
    private String domain;

    private void showMeetFragment(Binder3 userBinder) {
        // A null binder, as when `start` got none, logs an error and leaves the container empty.
        if (userBinder == null) {
            Log.e(TAG, "mUserBinder is null.");
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.layout_stack);
        // A fragment already in the container, as after recreation, is kept, so no duplicate is
        // added.
        if (fragment == null) {
            fragment = MepClient.createMeetFragment(userBinder, new ActionListener() {
                @Override
                public void onAction(View view, Object obj) {
                    if (obj instanceof Binder3) {
                        AnonymousEnterNameActivity.start(MeetInfoActivity.this, domain, (Binder3) obj);
                    }
                }
            });
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.layout_stack, fragment, MeetDetailsFragment.TAG);
            // Unlike `commit`, this does not throw if state was already saved, but the add may
            // then be lost on restore.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_info);

        Toolbar topToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(topToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Bundle args = getIntent().getExtras();
        if (args != null) {
            domain = args.getString("arg_domain");
            // The key is absent when `start` was given a null binder.
            if (args.containsKey("UserBinderVO")) {
                BinderVoMapper vo = (BinderVoMapper) Parcels.unwrap(args.getParcelable("UserBinderVO"));
                userBinder = vo.getBinder();
            }
        }
        showMeetFragment(userBinder);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up acts as back, and the item still falls through to the superclass.
        if (android.R.id.home == id) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    public static void start(Context context, Binder3 userBinder, String domain) {
        Intent i = new Intent(context, MeetInfoActivity.class);
        Bundle args = new Bundle();
        // Only a non-null binder is parceled, while the domain is always put, possibly as null.
        if (userBinder != null) {
            BinderVoMapper vo = new BinderVoMapper();
            vo.setBinder(userBinder);
            args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        }
        args.putString("arg_domain", domain);
        i.putExtras(args);
        context.startActivity(i);
    }
}
