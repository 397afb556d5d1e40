/*
 * Builds an intent that carries only a member's ids, a relation flag and two display switches.
 * From these it rebuilds a minimal member and hands it to a ProfileDetailFragment, placed in a
 * frame created in code. The fragment's listener maps back to finishing the activity, edit to
 * opening EditProfileFragment in the router's fragment host, and view-all to the fragment itself.
 */
package com.belrazo.mepsdk.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.ui.common.ActivityRouter;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.mepsdk.profile.edit.EditProfileFragment;

/**
 * Hosts one member's profile (ProfileDetailFragment). Back closes it; on one's own profile, edit
 * opens the edit page.
 */
public class ProfileDetailsActivity extends AppCompatActivity {

    private static final String EXTRA_USER_OBJECT = "user_object_id";
    private static final String EXTRA_USER_ITEM = "user_item_id";
    private static final String EXTRA_USER_IS_RELATION = "user_is_relation";
    private static final String EXTRA_HIDE_CHAT_MEET = "hide_chat_meet";
    private static final String EXTRA_HIDE_EDIT_BUTTON = "hide_edit_button";

    public static Intent createIntent(Context context, BaseMember user, boolean hideChatMeet, boolean hideEditButton) {
        Intent intent = new Intent(context, ProfileDetailsActivity.class);
        // The member is found again in the local store by its ids.
        intent.putExtra(EXTRA_USER_OBJECT, user.getObjectId());
        intent.putExtra(EXTRA_USER_ITEM, user.getId());
        // Stored so readUser can rebuild the same type: a Relation comes back through the Relation
        // constructor, anything else as a plain BaseMember.
        intent.putExtra(EXTRA_USER_IS_RELATION, user instanceof Relation);
        intent.putExtra(EXTRA_HIDE_CHAT_MEET, hideChatMeet);
        intent.putExtra(EXTRA_HIDE_EDIT_BUTTON, hideEditButton);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        // The frame needs an id both for the add transaction and for finding the restored fragment
        // after recreation.
        content.setId(android.R.id.custom);
        setContentView(content);
        ProfileDetailFragment fragment;
        if (savedInstanceState == null) {
            fragment = ProfileDetailFragment.newInstance(readUser(),
                    getIntent().getBooleanExtra(EXTRA_HIDE_CHAT_MEET, false),
                    getIntent().getBooleanExtra(EXTRA_HIDE_EDIT_BUTTON, false));
            // commitNow adds the fragment before onCreate returns, rather than on a later pass.
            getSupportFragmentManager().beginTransaction().add(android.R.id.custom, fragment).commitNow();
        } else {
            // After recreation the fragment manager has already restored the fragment, so it is
            // looked up here rather than added a second time.
            fragment = (ProfileDetailFragment) getSupportFragmentManager().findFragmentById(android.R.id.custom);
        }
        // A final copy is needed because fragment is assigned in two branches, and the anonymous
        // listener can only capture a final or effectively final local.
        final ProfileDetailFragment shown = fragment;
        // The listener is set in both branches, so a fragment restored after recreation also gets
        // one.
        fragment.setListener(new ProfileDetailFragment.ProfileDetailListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onEdit() {
                ToastUtils.startFragment(ProfileDetailsActivity.this,
                        ActivityRouter.getActivityClass(ActivityRouter.FRAGMENT_HOST),
                        EditProfileFragment.class.getName(), null, EditProfileFragment.TAG);
            }

            @Override
            public void onViewAll() {
                shown.showAllRelations();
            }
        });
    }

    private BaseMember readUser() {
        String objectId = getIntent().getStringExtra(EXTRA_USER_OBJECT);
        String itemId = getIntent().getStringExtra(EXTRA_USER_ITEM);
        if (getIntent().getBooleanExtra(EXTRA_USER_IS_RELATION, false)) {
            // The rebuilt member holds just the two ids from the intent; nothing else of the
            // caller's object is carried over.
            return new Relation(objectId, itemId);
        }
        BaseMember user = new BaseMember();
        user.setObjectId(objectId);
        user.setId(itemId);
        return user;
    }
}
