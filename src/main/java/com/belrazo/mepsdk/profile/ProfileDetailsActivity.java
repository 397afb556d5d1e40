package com.belrazo.mepsdk.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.ui.vo.MemberVO;

import org.parceler.Parcels;

/**
 * Hosts one member's profile (ProfileDetailFragment). Back closes it.
 */
public class ProfileDetailsActivity extends AppCompatActivity {

    private static final String EXTRA_USER = "user";
    private static final String EXTRA_HIDE_CHAT_MEET = "hide_chat_meet";
    private static final String EXTRA_HIDE_EDIT_BUTTON = "hide_edit_button";

    public static Intent createIntent(Context context, BaseMember user, boolean hideChatMeet, boolean hideEditButton) {
        Intent intent = new Intent(context, ProfileDetailsActivity.class);
        intent.putExtra(EXTRA_USER, Parcels.wrap(MemberVO.from(user)));
        intent.putExtra(EXTRA_HIDE_CHAT_MEET, hideChatMeet);
        intent.putExtra(EXTRA_HIDE_EDIT_BUTTON, hideEditButton);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(android.R.id.custom);
        setContentView(content);
        ProfileDetailFragment fragment;
        if (savedInstanceState == null) {
            MemberVO vo = Parcels.unwrap(getIntent().getParcelableExtra(EXTRA_USER));
            fragment = ProfileDetailFragment.newInstance(vo.toEntity(),
                    getIntent().getBooleanExtra(EXTRA_HIDE_CHAT_MEET, false),
                    getIntent().getBooleanExtra(EXTRA_HIDE_EDIT_BUTTON, false));
            getSupportFragmentManager().beginTransaction().add(android.R.id.custom, fragment).commitNow();
        } else {
            fragment = (ProfileDetailFragment) getSupportFragmentManager().findFragmentById(android.R.id.custom);
        }
        fragment.setListener(new ProfileDetailFragment.ProfileDetailListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onEdit() {
            }

            @Override
            public void onViewAll() {
            }
        });
    }
}
