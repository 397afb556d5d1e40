/*
 * Starts ChatActivity for a binder. The binder is passed as a parcelled extra together with an
 * optional feed position. The activity builds a ConversationScreen, puts the chat fragment below
 * it and wires the two together. Menu actions, activity results and teardown are passed to the
 * conversation and to ConversationOptions, in a fixed order.
 */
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
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.ui.app.AppActions;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.conversation.ConversationScreen;
import com.belrazo.binder.ui.vo.BinderVoMapper;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.chat.ConversationOptions;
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
        // Completion is reported as soon as the activity is asked to start, not when the chat
        // screen is actually shown.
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
            // Starting an activity from a non-Activity context, such as the application context,
            // requires FLAG_ACTIVITY_NEW_TASK on Android.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            BinderVoMapper vo = new BinderVoMapper();
            vo.setBinder(binder);
            // onCreate unwraps this same key, and the whole extras bundle also becomes the chat
            // fragment's arguments.
            intent.putExtra("UserBinderVO", Parcels.wrap(vo));
            // A sequence of 0 names no message: the chat then opens at its end, as from the list.
            if (feedSequence != null && Long.parseLong(feedSequence) > 0) {
                // Example: "42" adds sequence_type "feed" and entity_sequence 42, while null or
                // "0" adds neither. A value that is not a number makes Long.parseLong throw
                // NumberFormatException.
                intent.putExtra("sequence_type", "feed");
                intent.putExtra("entity_sequence", Long.parseLong(feedSequence));
            }
            return intent;
        }

        /** The conversation around the chat: its header, invites, uploads and the chat's picks. */
        private ConversationScreen conversation;
        /** The conversation's settings, from the options. */
        private ConversationOptions options;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            Binder3 binder = ((BinderVoMapper) Parcels.unwrap(getIntent().getParcelableExtra("UserBinderVO"))).getBinder();
            conversation = new ConversationScreen(this, root, binder);
            // Fragments restored during super.onCreate attach before conversation is assigned, so
            // onAttachFragment handed them null. The listener is set again here now that
            // conversation exists.
            Fragment restored = getSupportFragmentManager().findFragmentByTag(CHAT_FRAGMENT);
            if (restored instanceof ChatFragment) {
                ((ChatFragment) restored).setAdapterListener(conversation);
            }
            FrameLayout content = new FrameLayout(this);
            // The fragment transaction and the fragment manager's restore both locate the
            // container by this id.
            content.setId(R.id.chat_activity_content);
            // A height of 0 with weight 1 makes the chat container take whatever height the
            // vertical root has left.
            root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            setContentView(root);
            options = new ConversationOptions(this, binder);
            // After a recreation, the fragment manager puts the chat fragment back itself; adding
            // it again would stack a second copy.
            if (savedInstanceState == null) {
                Fragment fragment = Fragment.instantiate(this, CHAT_FRAGMENT, getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(content.getId(), fragment, CHAT_FRAGMENT).commit();
            }
        }

        /** The chat asks for a member's profile (an avatar tapped): the profile screen opens. */
        private final BroadcastReceiver profileReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                MemberVO vo = Parcels.unwrap(intent.getParcelableExtra("BinderMemberVO"));
                // A broadcast without a member is ignored.
                if (vo != null && vo.getMember() != null) {
                    startActivity(ProfileDetailsActivity.createIntent(ChatActivity.this, vo.getMember(), false, true));
                }
            }
        };

        @Override
        protected void onStart() {
            super.onStart();
            // Registered in onStart and removed in onStop, so profile requests are acted on only
            // while the chat is visible.
            LocalBroadcastManager.getInstance(this).registerReceiver(profileReceiver,
                    new IntentFilter(AppActions.OPEN_MEMBER_PROFILE));
        }

        @Override
        protected void onStop() {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(profileReceiver);
            super.onStop();
        }

        @Override
        public void onAttachFragment(Fragment fragment) {
            super.onAttachFragment(fragment);
            if (fragment instanceof ChatFragment) {
                ((ChatFragment) fragment).setAdapterListener(conversation);
            }
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            getMenuInflater().inflate(R.menu.menu_conversation, menu);
            return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // The conversation gets the first chance at a menu item, then the options, then the
            // framework; the first one to return true stops the chain.
            return conversation.onOptionSelected(item.getItemId()) || options.onOptionSelected(item.getItemId())
                    || super.onOptionsItemSelected(item);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            conversation.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        protected void onDestroy() {
            // Both objects are created in onCreate, which is why they can be cleaned up here
            // without null checks.
            options.cleanup();
            conversation.cleanup();
            super.onDestroy();
        }
    }
}
