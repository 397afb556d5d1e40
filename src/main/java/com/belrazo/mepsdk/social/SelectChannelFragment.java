/*
 * Shows a client's avatar, name and email above a list of channel choices and a message field,
 * then asks ChannelPresenter to create a channel. The client arrives either as a wrapped member
 * under "client" or as separate new-client fields, and which one is present decides the presenter
 * call in createChannel. The presenter is created in onCreate, attached at the end of
 * onViewCreated, detached in onDestroyView and cleaned up in onDestroy. It reports back through
 * showWelcomeMessage, onChannelCreated and showError. While a creation runs, the rows and the
 * message field are disabled and the invitation area is dimmed; showError restores them and offers
 * a retry.
 */
package com.belrazo.mepsdk.social;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.common.base.BaseFragment;
import com.belrazo.binder.domain.util.NameUtils;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.common.AppAlertDialogBuilder;
import com.belrazo.binder.ui.util.MemberUtils;
import com.belrazo.binder.ui.vo.ClientUser;
import com.belrazo.core.CoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.mepsdk.util.AvatarHelper;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class SelectChannelFragment extends BaseFragment implements SocialChannelSelector, ChannelView {
    /**
     * These keys, with KW_OPEN_PROFILE, are read only when the arguments hold no "client" member.
     */
    private static final String KW_IS_NEW_CLIENT_PHONE_NUM = "is_new_client_phone_num";
    private static final String KW_IS_NEW_CLIENT_FIRST_NAME = "is_new_client_first_name";
    private static final String KW_IS_NEW_CLIENT_LAST_NAME = "is_new_client_last_name";
    private static final String KW_IS_NEW_CLIENT_EMAIL = "is_new_client_email";
    private static final String KW_OPEN_PROFILE = "open_profile";

    private TextView nameView;
    private TextView subtitleView;

    private RecyclerView channelList;
    private TextInputEditText messageInput;
    private ChannelAdapter adapter;
    private ChannelPresenter presenter;

    private View invitationContainer;
    private String phoneNumber;

    private String firstName;
    private String lastName;
    private String email;
    /**
     * When true, a created channel leads to the client's profile instead of the chat.
     */
    private boolean openProfile = false;

    /**
     * Last row the user tapped; while it is null, createChannel sends type 0.
     */
    private ChannelAdapter.ChannelItem selectedItem;

    /**
     * Set by the host; it receives channel taps and progress on/off signals.
     */
    private SelectionListener listener;

    /**
     * Wraps the member in a ClientUser with Parceler so it can be stored in the arguments Bundle.
     */
    public static Fragment newInstance(BaseMember client, boolean showBelrazoChannel) {
        Fragment fragment = new SelectChannelFragment();
        Bundle arguments = new Bundle();
        ClientUser clientVO = new ClientUser();
        clientVO.setMember(client);
        arguments.putParcelable("client", Parcels.wrap(clientVO));
        arguments.putBoolean("show_belrazo_channel", showBelrazoChannel);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Writes the flag into the given Bundle and uses that same Bundle as the arguments; the
     * caller's Bundle is changed.
     */
    public static Fragment newInstance(Bundle bundle, boolean showBelrazoChannel) {
        Fragment fragment = new SelectChannelFragment();
        bundle.putBoolean("show_belrazo_channel", showBelrazoChannel);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns null when there are no arguments or when no ClientUser unwraps; createChannel then
     * takes the new-client path.
     */
    private BaseMember getClient() {
        if (getArguments() == null) {
            return null;
        }
        Parcelable parcelable = getArguments().getParcelable("client");
        ClientUser clientVO = Parcels.unwrap(parcelable);
        if (clientVO != null) {
            return clientVO.getMember();
        }
        return null;
    }

    private boolean shouldShowBelrazoChannel() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return false;
        }
        return bundle.getBoolean("show_belrazo_channel", false);
    }

    private void setInvitationVisible(boolean visible) {
        invitationContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_channel, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // The presenter is nulled after cleanup so the null checks elsewhere skip it.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ChannelPresenter();
        // The interactor is set up before any view is attached.
        presenter.initInteractor(null);
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Only detaches; the presenter stays alive across view recreation until onDestroy.
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseMember client = getClient();
        MXCoverView ivClientAvatar = (MXCoverView) view.findViewById(R.id.user_avatar);
        boolean enabled = false;
        nameView = (TextView) view.findViewById(R.id.tv_name);
        subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
        if (client != null) {
            phoneNumber = client.getPhoneNumber();
            // The type-30 row is enabled only when a phone number exists, and the
            // phone-number-required hint depends on the same flag.
            enabled = !TextUtils.isEmpty(phoneNumber);
            AvatarHelper.bindAvatar(ivClientAvatar, client, false);
            String clientName = MemberUtils.getDisplayName(client);
            nameView.setText(clientName);
            subtitleView.setText(client.getEmail());
        } else {
            Bundle arguments = getArguments();
            if (arguments != null) {
                phoneNumber = arguments.getString(KW_IS_NEW_CLIENT_PHONE_NUM);
                firstName = arguments.getString(KW_IS_NEW_CLIENT_FIRST_NAME);
                lastName = arguments.getString(KW_IS_NEW_CLIENT_LAST_NAME);
                email = arguments.getString(KW_IS_NEW_CLIENT_EMAIL);
                openProfile = arguments.getBoolean(KW_OPEN_PROFILE, false);
                enabled = !TextUtils.isEmpty(phoneNumber);
                // An empty member gives the avatar view a placeholder, since a new client has no
                // member yet.
                AvatarHelper.bindAvatar(ivClientAvatar, new BaseMember(), false);
                String clientName = NameUtils.getDisplayName(firstName, lastName, email, "");
                nameView.setText(clientName);
                subtitleView.setText(email);
            }
        }
        channelList = (RecyclerView) view.findViewById(R.id.rv_channels);
        channelList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ChannelAdapter();
        // The listener is set before setAdapter so every holder receives it at creation.
        adapter.setListener(new ChannelAdapter.OnChannelClickListener() {
            @Override
            public void onChannelSelected(ChannelAdapter.ChannelItem channelItem) {
                SelectChannelFragment.this.onChannelSelected(channelItem);
            }
        });
        channelList.setAdapter(adapter);
        final List<ChannelAdapter.ChannelItem> items = new ArrayList<>();

        if (shouldShowBelrazoChannel()) {
            // The resource ids are -1 because bind never reads them for type 0.
            items.add(new ChannelAdapter.ChannelItem(-1, -1, 0, true));
        }
        // Group settings decide which of types 20, 10 and 30 appear, in that order, after the
        // optional type-0 row.
        if (CoreManager.getInstance().getGroupManager().getGroup().isLineEnabled()) {
            items.add(new ChannelAdapter.ChannelItem(R.drawable.selector_social_line, R.string.social_line, 20, true));
        }
        if (CoreManager.getInstance().getGroupManager().getGroup().isWeChatEnabled()) {
            items.add(new ChannelAdapter.ChannelItem(R.drawable.selector_social_wechat, R.string.social_wechat, 10, true));
        }
        if (CoreManager.getInstance().getGroupManager().getGroup().isWhatsAppEnabled()) {
            items.add(new ChannelAdapter.ChannelItem(R.drawable.selector_social_whatsapp, R.string.social_whatsapp, 30, enabled));
        }
        adapter.setItems(items);
        invitationContainer = view.findViewById(R.id.invitation_container);
        View tvPhoneNumberRequired = view.findViewById(R.id.tv_phone_number_required);
        // Shown only when no phone number is known; this matches the disabled type-30 row.
        if (!enabled) {
            tvPhoneNumberRequired.setVisibility(View.VISIBLE);
        }
        messageInput = (TextInputEditText) view.findViewById(R.id.et_msg);
        // Attached last, after messageInput is assigned, so showWelcomeMessage can fill the field.
        presenter.attachView(this);
    }

    @Override
    public void showWelcomeMessage(String message) {
        if (messageInput != null) {
            messageInput.setText(message);
        }
    }

    @Override
    public void onChannelCreated(final Binder3 binder) {
        // Sends the close action as a local broadcast before moving on.
        Intent intent = new Intent("action_close_activity");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        if (openProfile) {
            // The relations are read once: wait for their first load.
            CoreManager.getInstance().getRelationProvider().whenLoaded(new Runnable() {
                @Override
                public void run() {
                    // Runs once the relations have loaded, which may be after this fragment has
                    // detached.
                    openProfile(binder);
                }
            });
        } else {
            // Without openProfile, the chat for the new binder opens and this activity finishes.
            new OpenChat(getContext(), null).startChat(binder);
            getActivity().finish();
        }
    }

    private void openProfile(Binder3 binder) {
        // The relations callback can arrive after the fragment has left its activity; nothing is
        // done then.
        if (getActivity() == null) {
            return;
        }
        Relation relation = CoreManager.getInstance().getRelationProvider().getRelation(binder);
        if (relation != null) {
            startActivity(
                    ProfileDetailsActivity.createIntent(getActivity(), relation, false, false));
        }
        // The activity finishes even when no relation matches the binder.
        getActivity().finish();
    }

    @Override
    public void showError(int errorCode, String errorMessage) {
        Log.e("SelectChannelFragment", "errorCode=" + errorCode + ",errorMessage=" + errorMessage);
        AlertDialog.Builder alertDialog =
                new AppAlertDialogBuilder(getActivity());
        // Code 3000 selects the no-connection wording; any other code gets the generic wording.
        if (errorCode == 3000) {
            // show network dialog
            alertDialog.setTitle(R.string.No_Internet_Connection);
            alertDialog.setMessage(R.string.Please_try_again_once_you_have_a_network_connection);
        } else {
            // show some error message
            alertDialog.setTitle(R.string.Something_went_wrong);
            alertDialog.setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
        }
        alertDialog.setNegativeButton(R.string.Dismiss, null);
        // Retry runs createChannel again, which disables the controls again, and then turns
        // progress back on.
        alertDialog.setPositiveButton(R.string.Retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                createChannel();
                if (listener != null) {
                    listener.showProgress(true);
                }
            }
        });
        alertDialog.show();

        if (listener != null) {
            listener.showProgress(false);
        }
        if (adapter != null) {
            // Re-enables the rows except those disabled before creation, such as the type-30 row
            // when there is no phone number.
            adapter.selectAll(true);
        }
        if (messageInput != null) {
            messageInput.setEnabled(true);
        }
        if (invitationContainer != null) {
            invitationContainer.setAlpha(1f);
        }
    }

    @Override
    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void createChannel() {
        if (adapter != null) {
            // Disables every row while the request runs and records the rows that were already
            // disabled, so showError can restore them.
            adapter.selectAll(false);
        }
        if (invitationContainer != null) {
            invitationContainer.setAlpha(0.4f);
        }
        if (messageInput != null) {
            messageInput.setEnabled(false);
        }
        if (presenter != null) {
            String message = messageInput.getText().toString();
            // A blank or whitespace-only message is replaced by the default welcome string.
            if (TextUtils.isEmpty(message.trim())) {
                message = AppEnvironment
                        .getString(R.string.Welcome_Thank_you_for_accepting_my_invitation);
            }
            // With no client member, the fields read in onViewCreated describe the new client.
            if (getClient() == null) {
                presenter.createChannelForNewClient(firstName, lastName, email, phoneNumber,
                        selectedItem != null ? selectedItem.type : 0, message);
            } else {
                presenter.createChannelWithContact(getClient(),
                        selectedItem != null ? selectedItem.type : 0, message);
            }
        }
    }

    private void onChannelSelected(ChannelAdapter.ChannelItem channel) {
        selectedItem = channel;
        // The invitation area is shown only for the type-0 channel.
        setInvitationVisible(channel.type == 0);
        if (listener != null) {
            listener.onChannelSelected(channel);
        }
    }
}
