/*
 * Hosts a ContactSelectFragment and turns its selection into a result. createIntent packs
 * already-invited members and e-mails plus the invite_support_email flag into the intent, and
 * onCreate copies those extras into the fragment's arguments. The fragment calls
 * onContactsSelected when done. For invite type 0 the contacts go back to the caller as an
 * activity result; other types go through handleInviteResult. Either way the activity finishes,
 * and it is registered with the EventBus from onCreate until onDestroy.
 */
package com.belrazo.mepsdk.invitation;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.common.base.BaseActivity;
import com.belrazo.binder.common.event.ContactsEvent;
import com.belrazo.binder.common.event.EventBus;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.ui.meet.MeetEvents;
import com.belrazo.binder.ui.util.FragmentHelper;
import com.belrazo.binder.ui.vo.BaseVo;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EmailVo;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.chat.ContactSelectFragment;
import com.belrazo.mepsdk.chat.ContactSelectionListener;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class InviteActivity extends BaseActivity implements View.OnClickListener,
        InviteView, ContactSelectionListener.ContactsCallback {
    private InvitePresenterContract presenter;
    private ContactSelectFragment contactFragment = null;
    private ContactSelectionListener contactPicker;

    private void postContactsEvent(List<ContactInfo> contacts) {
        MeetEvents.post(new ContactsEvent(contacts, 137));
    }

    public static Intent createIntent(Context context) {
        return createIntent(context, null);
    }

    /**
     * Gives 0 when there are no extras or no invite_type key, which selects the activity-result
     * path.
     */
    private int getInviteType() {
        if (getIntent().getExtras() == null)
            return 0;
        return getIntent().getExtras().getInt("invite_type", 0);
    }

    @Override
    public void onContactsSelected(List<ContactInfo> contacts) {
        if (getInviteType() == 0) {
            Intent result = new Intent();
            // The selected list must be an ArrayList for this cast to succeed.
            result.putParcelableArrayListExtra("contacts", (ArrayList) contacts);
            setResult(RESULT_OK, result);
        } else {
            handleInviteResult(getInviteType(), contacts);
        }
        // Finishing after either path closes the picker, so each launch delivers one selection.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.mep_activity_invite);
        EventBus.getInstance().register(this);

        Intent intent = getIntent();
        // After recreation the fragment manager restores the fragment, so a new one is added only
        // when none is found.
        contactFragment = (ContactSelectFragment) FragmentHelper.findFragment(getSupportFragmentManager(), R.id.contact_container);
        if (contactFragment == null) {
            contactFragment = new ContactSelectFragment();
            Bundle arguments = new Bundle();
            if (intent != null && intent.getExtras() != null) {
                // Every launch extra, including the invited lists and invite_support_email, is
                // passed on to the fragment.
                arguments.putAll(intent.getExtras());
            }
            FragmentHelper.addFragment(getSupportFragmentManager(), contactFragment, arguments,
                    ContactSelectFragment.TAG, R.id.contact_container);
        }

        contactPicker = contactFragment;
        // The callback is set whether the fragment is new or restored, so a restored fragment also
        // reports to this activity.
        contactPicker.setCallback(this);

        presenter = new InvitePresenter();
        // init takes no parameter value; it registers the presenter on the EventBus.
        presenter.init(null);
        presenter.setView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    public static Intent createIntent(Context context, List<ContactInfo> invitedMembers) {
        return createIntent(context, invitedMembers, false);
    }

    public static Intent createIntent(Context context, List<ContactInfo> invitedMembers, boolean inviteSupportEmail) {
        Intent intent = new Intent(context, InviteActivity.class);
        if (context instanceof Application) {
            // Starting an activity from an Application context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Bundle bundle = new Bundle();
        // Member contacts are reduced to a MemberVO holding only id and email, EmailVo contacts
        // pass through unchanged, and any other kind is dropped. Both list extras are skipped for
        // a null or empty list, while "invite_support_email" is always set.
        if (invitedMembers != null && !invitedMembers.isEmpty()) {
            java.util.List<BaseVo> currents = new ArrayList<>();
            java.util.List<EmailVo> currentEmails = new ArrayList<>();
            for (ContactInfo current : invitedMembers) {
                if (current.getEntity() instanceof BaseMember) {
                    BaseMember member = (BaseMember) current.getEntity();
                    BaseVo vo = new MemberVO();
                    vo.setId(member.getId());
                    vo.setEmail(member.getEmail());
                    currents.add(vo);
                } else if (current.getEntity() instanceof EmailVo) {
                    currentEmails.add((EmailVo) current.getEntity());
                }
            }

            // Both extras are written once the input list is non-empty. For example, e-mail-only
            // contacts still produce an empty wrapped member list.
            bundle.putParcelable("extra_invited_members", Parcels.wrap(currents));
            bundle.putParcelable("extra_invited_emails", Parcels.wrap(currentEmails));
        }
        bundle.putBoolean("invite_support_email", inviteSupportEmail);
        intent.putExtras(bundle);
        return intent;
    }

    public void handleInviteResult(int inviteType, List<ContactInfo> contacts) {
        // Only type 5 has an action, posting the contacts as an event. Any other type does nothing
        // before the activity finishes.
        switch (inviteType) {
            case 5:
                postContactsEvent(contacts);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }
}
