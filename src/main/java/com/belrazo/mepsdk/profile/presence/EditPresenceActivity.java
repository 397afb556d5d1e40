/*
 * Hosts the presence pages as fragments stacked in one container, and starts on either the
 * presence list or the message list according to an intent index. Choosing an entry in the
 * presence list pushes a status page, and choosing one in the message list pushes an editor. Each
 * push goes on the back stack. On every back-stack change the top page is shown, the one below is
 * hidden, and the activity finishes when none of its own pages remain. onCreate re-attaches the
 * activity's callbacks to fragments restored by the system.
 */
package com.belrazo.mepsdk.profile.presence;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belrazo.binder.mvp.base.BaseActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EditPresenceActivity extends BaseActivity {

    /**
     * The tags are the simple class names of the four pages; the back-stack listener uses them to
     * count only this activity's fragments.
     */
    private static final String listFragmentTag = PresenceListFragment.class.getSimpleName();

    private static final String messageListFragmentTag = PresenceMessageListFragment.class.getSimpleName();

    private static final String editFragmentTag = PresenceEditFragment.class.getSimpleName();

    private static final String statusFragmentTag = PresenceStatusFragment.class.getSimpleName();

    private final PresenceEditFragment.PresenceEditListener editCallback = new PresenceEditFragment.PresenceEditListener() {
        @Override
        public void onBack() {
            onBackPressed();
        }
    };

    private final PresenceStatusFragment.PresenceStatusListener statusCallback = new PresenceStatusFragment.PresenceStatusListener() {

        @Override
        public void onBack() {
            onBackPressed();
        }
    };

    private final PresenceMessageListFragment.PresenceMessageListListener messageListCallback = new PresenceMessageListFragment.PresenceMessageListListener() {

        @Override
        public void onBack() {
            onBackPressed();
        }

        @Override
        public void onAdd() {
            // Adding opens the editor with a null setting.
            onSelect(null);
        }

        @Override
        public void onSelect(PresenceSetting setting) {
            // The editor is added on top of the message list rather than replacing it, and goes on
            // the back stack so that back or onBack pops it. The same animations also run on pop.
            PresenceEditFragment f = PresenceEditFragment.newInstance(setting);
            f.setListener(editCallback);
            FragmentTransaction t = getSupportFragmentManager()
                    .beginTransaction();
            t.setCustomAnimations(R.anim.translucent_enter, R.anim.translucent_exit, R.anim.translucent_enter, R.anim.translucent_exit);
            t.add(R.id.layout_fragment, f, editFragmentTag);
            t.addToBackStack(null);
            t.commit();
        }
    };

    private final PresenceListFragment.PresenceListListener listCallback = new PresenceListFragment.PresenceListListener() {
        @Override
        public void onSelect(PresenceSetting setting) {
            // Selecting a presence pushes its status page the same way the message list pushes the
            // editor; onAdd passes null here.
            PresenceStatusFragment f = PresenceStatusFragment.newInstance(setting);
            f.setListener(statusCallback);
            FragmentTransaction t = getSupportFragmentManager()
                    .beginTransaction();
            t.setCustomAnimations(R.anim.translucent_enter, R.anim.translucent_exit, R.anim.translucent_enter, R.anim.translucent_exit);
            t.add(R.id.layout_fragment, f, statusFragmentTag);
            t.addToBackStack(null);
            t.commit();
        }

        @Override
        public void onAdd() {
            onSelect(null);
        }

        @Override
        public void onBack() {
            onBackPressed();
        }
    };

    private final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            FragmentManager fManager = getSupportFragmentManager();
            // The list is copied so non-page fragments can be dropped without touching the
            // manager's own list.
            List<Fragment> fragList = new ArrayList<>(fManager.getFragments());
            Iterator<Fragment> it = fragList.iterator();
            while (it.hasNext()) {
                Fragment f = it.next();
                if (isOtherFragmentTag(f.getTag())) {
                    it.remove();
                }
            }
            int count = fragList.size();
            // With no own pages left, the activity closes. Otherwise the top page is shown and the
            // one directly below is hidden. With the list and a status page open, count is 2, so
            // status shows and the list hides. After status is popped, count is 1 and only the
            // list is shown.
            if (count == 0) {
                finish();
            } else {
                Fragment topF = fragList.get(count - 1);
                if (count > 1) {
                    FragmentTransaction t = fManager.beginTransaction();
                    t.show(topF);
                    t.hide(fragList.get(count - 2));
                    t.commit();
                } else {
                    FragmentTransaction t = fManager.beginTransaction();
                    t.show(topF);
                    t.commit();
                }
            }
        }
    };

    // True for fragments that are not one of this activity's own pages.
    private static boolean isOtherFragmentTag(String tag) {
        if (listFragmentTag.equals(tag)) {
            return false;
        }

        if (statusFragmentTag.equals(tag)) {
            return false;
        }

        if (messageListFragmentTag.equals(tag)) {
            return false;
        }

        // A null tag also ends up here and yields true, because equals(null) is false, so untagged
        // fragments count as others.
        return !editFragmentTag.equals(tag);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fManager = getSupportFragmentManager();
        Log.d(EditPresenceActivity.class.getSimpleName(),
                "getBackStackEntryCount: {}", fManager.getBackStackEntryCount());
        // onCreate puts the first page on the back stack, so one entry means only that page
        // remains. Popping it would empty the container, so the activity finishes instead. With
        // the list and a status page open there are two entries, and status is popped.
        if (fManager.getBackStackEntryCount() <= 1) {
            finish();
        } else {
            fManager.popBackStack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mep_activity_edit_presence);

        Intent i = getIntent();
        int index = 0;
        if (i != null) {
            // 0 opens the presence list and 1 opens the message list; a missing intent or extra
            // defaults to 0.
            index = i.getIntExtra("fragment_index", 0);
        }

        FragmentManager fManager = getSupportFragmentManager();
        fManager.addOnBackStackChangedListener(backStackListener);

        // A page is found here only when the activity is recreated and the manager has restored
        // its fragments, so the first page is added just once.
        Fragment f = fManager.findFragmentById(R.id.layout_fragment);
        if (f == null) {
            String tag = null;
            if (index == 0) {
                PresenceListFragment pf = new PresenceListFragment();
                pf.setListener(listCallback);
                f = pf;
                tag = listFragmentTag;
            } else if (index == 1) {
                PresenceMessageListFragment pf = new PresenceMessageListFragment();
                pf.setListener(messageListCallback);
                f = pf;
                tag = messageListFragmentTag;
            }

            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.add(R.id.layout_fragment, f, tag);
            // The first page also goes on the back stack, and onBackPressed's entry count relies
            // on this.
            t.addToBackStack(null);
            t.commit();
        }

        // Listeners are kept in plain fields and are not restored with the fragments, so each
        // restored page of the four types gets this activity's callback again.
        List<Fragment> fl = fManager.getFragments();
        if (fl != null && fl.size() > 0) {
            for (Fragment fm : fl) {
                if (fm instanceof PresenceListFragment) {
                    ((PresenceListFragment) fm).setListener(listCallback);
                } else if (fm instanceof PresenceMessageListFragment) {
                    ((PresenceMessageListFragment) fm).setListener(messageListCallback);
                } else if (fm instanceof PresenceEditFragment) {
                    ((PresenceEditFragment) fm).setListener(editCallback);
                } else if (fm instanceof PresenceStatusFragment) {
                    ((PresenceStatusFragment) fm).setListener(statusCallback);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate, so the listener does not outlive this
        // activity.
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    // To start this activity.
    public static void start(Context context, int index) {
        // onCreate reads the index back under the same key.
        Intent i = new Intent(context, EditPresenceActivity.class);
        i.putExtra("fragment_index", index);
        context.startActivity(i);
    }
}
