/*
 * Keeps its own list of selected contacts and shows each one as an added_member_item row with an
 * avatar, a name and a remove button. Contacts are appended through addContact. A remove click
 * first asks the ContactListContainer to deselect the contact, then drops it from this list and
 * clears its checked flag. Every change redraws the whole list through notifyDataSetChanged.
 */
package com.belrazo.mepsdk.conversation;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.feature.FeatureFlags;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.contacts.ContactListContainer;
import com.belrazo.mepsdk.helper.SsoPolicy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectedMembersAdapter extends RecyclerView.Adapter<SelectedMembersAdapter.SelectedMemberViewHolder> {
    /**
     * addContact does not check for duplicates, so the same contact can appear twice.
     */
    private List<ContactInfo> contacts = new ArrayList<>();
    private ContactListContainer contactListController;

    /**
     * Tries equals-based removal first. If that finds nothing, it removes the first entry with the
     * same entity reference or an equal id, so a different ContactInfo wrapping the same contact
     * still matches. At most one entry is removed.
     */
    public void removeContact(ContactInfo contactInfo) {
        if (!contacts.remove(contactInfo)) {
            for (Iterator<ContactInfo> iterator = contacts.iterator(); iterator.hasNext(); ) {
                ContactInfo tmpInfo = iterator.next();
                // TextUtils.equals treats two null ids as equal, so two contacts that both lack an
                // id match here.
                if (tmpInfo.getEntity() == contactInfo.getEntity() || TextUtils.equals(contactInfo.getId(), tmpInfo.getId())) {
                    iterator.remove();
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public void setContactListController(ContactListContainer contactListController) {
        this.contactListController = contactListController;
    }

    @Override
    public SelectedMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.added_member_item, parent, false);
        return new SelectedMemberViewHolder(v);
    }

    public void addContact(ContactInfo contactInfo) {
        contacts.add(contactInfo);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(SelectedMemberViewHolder holder, int position) {
        //bind holder
        holder.bind(contacts.get(position));
    }

    class SelectedMemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ContactInfo contact;
        private MXAvatarImageView avatar;
        private TextView nameView;
        private ImageView removeButton;

        public SelectedMemberViewHolder(View itemView) {
            super(itemView);

            avatar = (MXAvatarImageView) itemView.findViewById(R.id.iv_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            removeButton = (ImageView) itemView.findViewById(R.id.btn_remove);
            removeButton.setOnClickListener(this);
        }

        public void bind(ContactInfo contact) {
            this.contact = contact;

            BaseMember user = contact.getMember();

            // A contact without a member is treated as a bare e-mail: the e-mail is shown as the
            // name, and the avatar and indicator are cleared.
            if (user != null) {
                nameView.setText(contact.getName());
                if (SsoPolicy.canLinkSso(user)) {
                    // The badge is set or reset in every branch because rows are recycled.
                    nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_external_badge, 0, 0, 0);
                } else {
                    nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                String displayName = AvatarUtils.getAvatarName(user);
                String avatarName = AvatarUtils.getAvatarUrl(user);
                avatar.setAvatar(avatarName, displayName);
                // The indicator needs both an external user and the external feature flag.
                avatar.setIndicatorVisible(SsoPolicy.isExternalUser(user) && FeatureFlags.isExternalAllowed());
            } else {
                nameView.setText(contact.getEmail());
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                avatar.setAvatar(null, null);
                avatar.setIndicatorVisible(false);
            }
        }

        @Override
        public void onClick(View v) {
            // Deselecting in the picker first keeps its selection in line with this strip. A null
            // controller skips this step.
            if (contactListController != null) {
                contactListController.deselectContact(contact);
            }
            removeContact(contact);
            // contact is the one last bound to this holder, and its checked flag is cleared after
            // removal.
            contact.setChecked(false);
        }
    }

}
