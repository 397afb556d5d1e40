package com.belrazo.mepsdk.domain;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.ui.app.AppActions;
import com.belrazo.binder.ui.vo.BinderVoMapper;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.sdk.common.ApiCallback;

import org.parceler.Parcels;

/**
 * Opens the chat screen of a binder.
 */
public class OpenChat {

    private final Context context;
    private final ApiCallback<Void> callback;

    public OpenChat(Context context, ApiCallback<Void> callback) {
        this.context = context;
        this.callback = callback;
    }

    public void startChat(Binder3 binder) {
        context.startActivity(ChatActivity.createStartIntent(context, binder, null));
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * Hosts the chat fragment; its extras ("UserBinderVO", the feed's sequence) are the fragment's
     * arguments.
     */
    public static class ChatActivity extends AppCompatActivity {

        private static final String CHAT_FRAGMENT = "com.belrazo.binder.ui.chat.ChatFragment";

        public static Intent createStartIntent(Context context, Binder3 binder, String feedSequence) {
            Intent intent = new Intent(context, ChatActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            BinderVoMapper vo = new BinderVoMapper();
            vo.setBinder(binder);
            intent.putExtra("UserBinderVO", Parcels.wrap(vo));
            if (feedSequence != null) {
                intent.putExtra("sequence_type", "feed");
                intent.putExtra("entity_sequence", Long.parseLong(feedSequence));
            }
            return intent;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            content.setId(android.view.View.generateViewId());
            setContentView(content);
            if (savedInstanceState == null) {
                Fragment fragment = Fragment.instantiate(this, CHAT_FRAGMENT, getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(content.getId(), fragment).commit();
            }
        }

        /** The chat asks for a member's profile (an avatar tapped): the profile screen opens. */
        private final BroadcastReceiver profileReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                MemberVO vo = Parcels.unwrap(intent.getParcelableExtra("BinderMemberVO"));
                if (vo != null && vo.getMember() != null) {
                    startActivity(ProfileDetailsActivity.createIntent(ChatActivity.this, vo.getMember(), false, true));
                }
            }
        };

        @Override
        protected void onStart() {
            super.onStart();
            LocalBroadcastManager.getInstance(this).registerReceiver(profileReceiver,
                    new IntentFilter(AppActions.OPEN_MEMBER_PROFILE));
        }

        @Override
        protected void onStop() {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(profileReceiver);
            super.onStop();
        }
    }
}
