/*
 * Hosts one fragment in fragment_container and switches it between a contact card and a connected
 * page, based on intent extras. createCardIntent and createConnectedIntent write the extras that
 * handleIntent reads back, and the activity finishes when a required extra is empty. onNewIntent
 * runs the same routing for a reused activity. When the card fragment reports a Relation through
 * connectionListener, the card is replaced by a RelationCreatedFragment, and back presses go first
 * to the current fragment if it implements BackPressHandler.
 */
package com.belrazo.mepwl.invitation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.belrazo.binder.common.base.BackPressMonitor;
import com.belrazo.binder.model.entity.Attachment2;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.mepwl.R;

public class BusinessCardActivity extends AppCompatActivity {

    /**
     * Kept as a field so onCreate can hand it again to a restored card fragment, whose listener is
     * a plain field and is not part of its arguments.
     */
    private final BusinessCardFragment.ConnectionListener connectionListener = new BusinessCardFragment.ConnectionListener() {
        @Override
        public void onConnected(@NonNull Relation relation) {
            showConnectedPage(relation);
        }
    };

    private void showConnectedPage(Relation relation) {
        RelationCreatedFragment fragment = RelationCreatedFragment.newInstance(relation);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes the card fragment, so the connected page is all that remains in the
        // container.
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // BusinessCardFragment returns true until the user confirms leaving, so the activity stays
        // open while its dialog shows.
        if (fragment instanceof BackPressMonitor.BackPressHandler) {
            if (((BackPressMonitor.BackPressHandler) fragment).interceptBackPress()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wl_activity_business_card);
        // Only a fresh creation reads the intent; on restore the fragment manager brings the
        // previous fragment back, and routing again would replace it.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment instanceof BusinessCardFragment) {
                ((BusinessCardFragment) fragment).setListener(connectionListener);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Create the intent that shows the contact card.
     *
     * @param context  The context to launch the activity
     * @param token    The qr code token.
     * @param member   The user info of the contact card, may be null.
     * @param isQrCode True if the contact card is for qr code, otherwise false.
     */
    public static Intent createCardIntent(@NonNull Context context,
                                          @NonNull String token,
                                          @Nullable Attachment2 member,
                                          boolean isQrCode) {
        final Intent intent = new Intent(context, BusinessCardActivity.class);
        // The "page" extra selects the branch in handleIntent, so these keys must match the ones
        // read there.
        intent.putExtra("page", "card");
        intent.putExtra("token", token);
        // Only the group id and id are stored; handleIntent rebuilds the member from these two
        // strings.
        if (member != null) {
            intent.putExtra("group_id", member.getGroupId());
            intent.putExtra("member_id", member.getId());
        }
        intent.putExtra("is_qr_code", isQrCode);
        return intent;
    }

    /**
     * Create a business card page with the specified relation.
     */
    public static Intent createConnectedIntent(@NonNull Context context,
                                               @NonNull Relation relation) {
        final Intent intent = new Intent(context, BusinessCardActivity.class);
        intent.putExtra("page", "connected");
        intent.putExtra("relation_id", relation.getId());
        return intent;
    }

    private void handleIntent(Intent intent) {
        // A null intent finishes the activity.
        if (intent == null) {
            finish();
            return;
        }
        String page = intent.getStringExtra("page");
        // A missing or unknown page does nothing, so the container keeps its current contents.
        if ("card".equals(page)) {
            String token = intent.getStringExtra("token");
            if (TextUtils.isEmpty(token)) {
                finish();
                return;
            }
            String objectId = intent.getStringExtra("group_id");
            String itemId = intent.getStringExtra("member_id");
            Attachment2 member = null;
            // Both ids must be non-empty; if only one is present, the member stays null and the
            // card is shown without it.
            if (!TextUtils.isEmpty(objectId) && !TextUtils.isEmpty(itemId)) {
                member = new Attachment2(objectId, itemId);
            }
            boolean isQrCode = intent.getBooleanExtra("is_qr_code", false);
            showCardFragment(token, member, isQrCode);
        } else if ("connected".equals(page)) {
            String relationId = intent.getStringExtra("relation_id");
            if (TextUtils.isEmpty(relationId)) {
                finish();
                return;
            }
            // The Relation is rebuilt from the current session id and the relation id carried in
            // the intent.
            Relation relation = new Relation(SdkProvider.getInstance().getSessionId(), relationId);
            showConnectedPage(relation);
        }
    }

    private void showCardFragment(String token, @Nullable Attachment2 member, boolean isQrCode) {
        BusinessCardFragment fragment = BusinessCardFragment.newInstance(token, member, isQrCode);
        // The listener is set before the commit so that a connection reported later reaches this
        // activity.
        fragment.setListener(connectionListener);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }
}
