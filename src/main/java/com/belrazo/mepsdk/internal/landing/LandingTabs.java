/*
 * Decides which fragment classes fill the landing tabs and maps each position to that class, icon,
 * title, layout and fixed name. buildTabs fills a position-keyed SparseArray and must run before
 * the other methods, which see no tabs until then. In lite mode only the conversations tab exists.
 * Otherwise the optional contacts and meetings tabs and then the profile tab follow at consecutive
 * positions. Unfilled positions give null, 0 or an empty string.
 */
package com.belrazo.mepsdk.internal.landing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.core.CoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.calendar.MeetingsFragment;
import com.belrazo.mepsdk.contacts.ContactsFragment;
import com.belrazo.mepsdk.profile.ProfileFragment;
import com.belrazo.mepsdk.p.ConversationsFragment;

public class LandingTabs {

    /**
     * Keys are consecutive positions from 0, so getTabCount is also one past the last position.
     */
    private SparseArray<Class<? extends Fragment>> tabFragments = new SparseArray<>(4);

    private boolean liteMode;

    public void buildTabs(boolean liteMode) {
        this.liteMode = liteMode;
        // Clearing first means a rebuild with fewer tabs leaves no stale positions behind.
        tabFragments.clear();
        tabFragments.put(0, ConversationsFragment.class);
        if (!liteMode) {
            //add contacts fragment after conversations fragment
            BaseMember mUser = ProfileInteractorImpl.getInstance().getCurrentUser();
            // Each optional tab takes the next free position, so the profile tab lands right after
            // the last tab added.
            int index = 1;
            if (mUser != null && mUser.isMeetEnabled()) {
                tabFragments.put(index++, ContactsFragment.class);
            }
            // With no org config the meetings tab is always added; with one, only if calendar is
            // enabled. Meet enabled and no org config gives conversations 0, contacts 1, meetings
            // 2, profile 3. Meet disabled and calendar off gives conversations 0, profile 1.
            if (CoreManager.getInstance().getOrgConfig() != null) {
                if (CoreManager.getInstance().getOrgConfig().isCalendarEnabled()) {
                    //add meetings tab
                    tabFragments.put(index++, MeetingsFragment.class);
                }
            } else {
                tabFragments.put(index++, MeetingsFragment.class);
            }

            tabFragments.put(index, ProfileFragment.class);
        }
    }

    public Class<? extends Fragment> getTabFragmentClass(int position) {
        // Null for a position that buildTabs did not fill.
        return tabFragments.get(position);
    }

    /**
     * Returns null for an unknown position. The conversations tab's arguments carry the lite flag
     * from the last buildTabs call; the contacts tab's offer the invite by e-mail.
     */
    public Fragment createTabFragment(int position) {
        Class<? extends Fragment> clazz = tabFragments.get(position);
        Fragment fragment = null;
        if (null != clazz) {
            Bundle arguments = null;
            if (clazz == ConversationsFragment.class) {
                arguments = new Bundle();
                arguments.putBoolean("is_lite", liteMode);
            } else if (clazz == ContactsFragment.class) {
                // Its search offers to invite a typed e-mail.
                arguments = new Bundle();
                arguments.putBoolean("invite_support_email", true);
            }
            // Builds the class by name. For the meetings and profile tabs the arguments stay null.
            fragment = Fragment.instantiate(AppEnvironment.getContext(), clazz.getName(), arguments);
        }

        return fragment;
    }

    public void onTabFragmentAttached(Fragment fragment) {
    }

    public int getTabIcon(int position) {
        Class<? extends Fragment> clazz = tabFragments.get(position);
        if (clazz == ConversationsFragment.class) {
            return R.drawable.wl_tab_timeline;
        } else if (clazz == ContactsFragment.class) {
            return R.drawable.wl_tab_contacts;
        } else if (clazz == MeetingsFragment.class) {
            return R.drawable.wl_tab_calendar;
        } else if (clazz == ProfileFragment.class) {
            return R.drawable.wl_tab_host;
        }
        // Returns 0 when the position holds no known tab.
        return 0;
    }

    public CharSequence getTabTitle(int position) {
        Class<? extends Fragment> clazz = tabFragments.get(position);
        if (clazz == ConversationsFragment.class) {
            return AppEnvironment.getString(R.string.Conversations);
        } else if (clazz == ContactsFragment.class) {
            return AppEnvironment.getString(R.string.Contacts);
        } else if (clazz == MeetingsFragment.class) {
            return AppEnvironment.getString(R.string.Meetings);
        } else if (clazz == ProfileFragment.class) {
            return AppEnvironment.getString(R.string.Account);
        } else {
            return "";
        }
    }

    public int getTabLayout(int position) {
        // Every position uses the same layout.
        return R.layout.wl_tab_custom;
    }

    /**
     * Fixed, untranslated names, unlike getTabTitle; the profile tab is named "Settings" here.
     */
    public String getTabName(int position) {
        Class<? extends Fragment> clazz = tabFragments.get(position);
        if (clazz == ConversationsFragment.class) {
            return "Conversations";
        } else if (clazz == ContactsFragment.class) {
            return "Contacts";
        } else if (clazz == MeetingsFragment.class) {
            return "Meetings";
        } else if (clazz == ProfileFragment.class) {
            return "Settings";
        } else {
            return "";
        }
    }

    public int getTabCount() {
        return tabFragments.size();
    }
}
