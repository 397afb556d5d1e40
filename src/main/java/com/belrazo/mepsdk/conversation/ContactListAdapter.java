/*
 * Binds a list of ContactInfo items into create_project_list_item rows, each showing an avatar, a
 * display name, an optional pending icon, a subtitle and an external indicator. The list is held
 * by reference as given, and a null list yields zero rows. Pending status comes from the member's
 * own status when it is a Relation, or from a relation-provider lookup by user id when it is an
 * Attachment2.
 */
package com.belrazo.mepsdk.conversation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.common.config.ConfigManager;
import com.belrazo.binder.model.entity.Attachment2;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.core.CoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.AvatarHelper;
import com.belrazo.mepsdk.helper.SsoPolicy;
import com.belrazo.mepsdk.widget.MXCoverView;

import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ContactViewHolder> {

    private List<ContactInfo> contacts;
    private Context context;
    /**
     * While this is false, subtitle selection starts at the last-name branch.
     */
    private boolean showSubtitle = false;

    public ContactListAdapter(Context context, List<ContactInfo> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is not called against a null list.
        return contacts != null ? contacts.size() : 0;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        holder.bind(contacts.get(position), position);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.create_project_list_item, parent, false);
        return new ContactViewHolder(v);
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {

        MXCoverView avatar;
        TextView titleView;
        TextView subtitleView;
        ImageView externalIndicator;
        ImageView pendingStatus;

        public ContactViewHolder(View itemView) {
            super(itemView);

            avatar = (MXCoverView) itemView.findViewById(R.id.user_avatar);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            subtitleView = (TextView) itemView.findViewById(R.id.tv_subtitle);
            externalIndicator = (ImageView) itemView.findViewById(R.id.external_indicator);

            pendingStatus = (ImageView) itemView.findViewById(R.id.iv_status_pending);
        }

        public void bind(ContactInfo contactInfo, int position) {
            // bind contact item

            BaseMember member = contactInfo.getMember();

            //bind avatar
            AvatarHelper.bindAvatar(avatar, member, true);

            //bind title
            titleView.setText(NameUtils.getDisplayName(member));
            // The badge is set or cleared on every bind because recycled rows keep drawables from
            // the contact they showed before.
            if (SsoPolicy.canLinkSso(member)) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_external_badge, 0, 0, 0);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // Stays false for members that are neither Attachment2 nor Relation.
            boolean isPending = false;
            // look up the relation of this member
            if (member instanceof Attachment2) {
                Relation relation = CoreManager.getInstance().getRelationProvider().findRelation(member.getUserId());
                isPending = relation != null && relation.getStatus() == Relation.STATUS_PENDING;
            }
            // A member of both types takes its own status, because this check runs second.
            if (member instanceof Relation) {
                isPending = ((Relation) member).getStatus() == Relation.STATUS_PENDING;
            }

            // Tolerates item layouts that have no pending icon.
            if (null != pendingStatus) {
                pendingStatus.setVisibility(isPending ? View.VISIBLE : View.GONE);
            }

            //bind subtitle
            String firstName = member.getFirstName();
            String lastName = member.getLastName();
            String ssoName = member.getOrgAlias();
            // Picks the subtitle in this order: "first | last" or just the first name (both only
            // when showSubtitle is true), then the last name, then the organization alias for an
            // SSO user, then the e-mail. For example, first name "Ann", last name "Lee" and
            // showSubtitle false gives "Lee". A non-SSO user with both names empty gets the
            // e-mail.
            String subtitle = null;
            if (showSubtitle && !TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
                subtitle = String.format("%s | %s", firstName, lastName);
            } else if (showSubtitle && !TextUtils.isEmpty(firstName)) {
                subtitle = firstName;
            } else if (!TextUtils.isEmpty(lastName)) {
                subtitle = lastName;
            } else if (SsoPolicy.isSsoUser(member) && !TextUtils.isEmpty(ssoName)) {
                subtitle = ssoName;
            } else {
                subtitle = member.getEmail();
            }

            // A pending invitation replaces whichever subtitle was chosen above.
            if (isPending) {
                subtitle = context.getString(R.string.Pending_Invitation);
            }
            // An empty subtitle hides the view, so the row shows only the title.
            if (!TextUtils.isEmpty(subtitle)) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(subtitle);
            } else {
                subtitleView.setVisibility(View.GONE);
            }

            //bind external indicator
            if (ProfileInteractorImpl.getInstance().isOrgSession()
                    && !member.getOrgId().equals(ProfileInteractorImpl.getInstance().getOrgId())
                    && ConfigManager.getInstance().getBoolean(R.bool.enable_external_indicator)
                    && externalIndicator != null) {
                // Shown only in an organization session, for a member whose org id differs from
                // the current one, when enable_external_indicator is on.
                externalIndicator.setVisibility(View.VISIBLE);
            } else {
                externalIndicator.setVisibility(View.GONE);
            }
        }
    }
}
