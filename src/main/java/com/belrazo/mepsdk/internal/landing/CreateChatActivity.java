package com.belrazo.mepsdk.internal.landing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import com.belrazo.binder.framework.base.BaseActivity;

/**
 * The built-in screen for starting a conversation (the landing's "+"): it hosts the new
 * conversation fragment.
 */
public class CreateChatActivity extends BaseActivity {

    private static final String NEW_CONVERSATION = "com.belrazo.mepsdk.conversation.NewConversationFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(View.generateViewId());
        setContentView(content);
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, NEW_CONVERSATION, getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(content.getId(), fragment, NEW_CONVERSATION).commit();
        }
    }
}
