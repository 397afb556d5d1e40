/*
 * Pager with a single page, an ExternalUserInfoFragment that is editable only when no relation is
 * given. The fragment is built once in the constructor, and getItem returns that same instance for
 * position 0; any other position throws.
 */
package com.belrazo.mepsdk.provision;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belrazo.binder.model.entity.Relation;

import java.util.ArrayList;
import java.util.List;

public class UserInfoPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();

    public UserInfoPagerAdapter(FragmentManager fm, Relation relation) {
        super(fm);
        fragments.add(ExternalUserInfoFragment.newInstance(relation == null));
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
     }
}
