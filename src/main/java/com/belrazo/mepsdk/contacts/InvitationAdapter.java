/*
 * Binds a list of Relation rows into a RecyclerView in one of two modes, fixed at construction by
 * listType. In TYPE_INIT mode each row shows a send button that opens InviteExternalActivity for
 * that relation. In any other mode a row shows a resend group instead: its button hands the
 * relation to a ResendListener, and its look follows a per-relation status kept in
 * statusByInvitation. The owner feeds rows through setItems and moves a row's status through
 * updateStatus, and both redraw the whole list; bindStatus reads the map again on every bind.
 */
package com.belrazo.mepsdk.contacts;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.framework.theme.ThemeManager;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.util.DisplayNameUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.provision.InviteExternalActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InvitationAdapter extends RecyclerView.Adapter<InvitationAdapter.InvitationViewHolder> {
    /**
     * Only TYPE_INIT is tested, so any listType other than 100 gets the resend layout.
     */
    public static final int TYPE_PENDING = 101;
    public static final int TYPE_INIT = 100;

    /**
     * Only PROGRESS and SUCCESS are ever stored. NONE is what an absent entry means, and FAILURE
     * is stored as no entry, so a failed row shows its resend button again.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_PROGRESS = 1;
    public static final int STATUS_FAILURE = 2;
    public static final int STATUS_SUCCESS = 3;

    private final Context context;
    private final int listType;

    private final ResendListener listener;

    private List<Relation> items = new ArrayList<>();
    /**
     * Lookups depend on Relation's equals and hashCode, so a Relation object built elsewhere finds
     * its entry only if those treat it as equal.
     */
    private Map<Relation, Integer> statusByInvitation = new ArrayMap<>();

    InvitationAdapter(Context context, int listType, ResendListener listener) {
        this.context = context;
        this.listType = listType;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(final InvitationViewHolder holder, int position) {
        final Relation relation = items.get(position);
        holder.titleView.setText(DisplayNameUtil.getDisplayName(relation));
        holder.infoView.setText(relation.getEmail());

        if (listType == TYPE_INIT) {
            holder.sendButton.setVisibility(View.VISIBLE);
            holder.resendGroup.setVisibility(View.GONE);
            // Listeners are reset on every bind because view holders are recycled across
            // positions; each closure captures the relation at the current position.
            holder.sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = InviteExternalActivity.createIntent(context, relation);
                    context.startActivity(intent);
                }
            });
        } else {
            holder.sendButton.setVisibility(View.GONE);
            holder.resendGroup.setVisibility(View.VISIBLE);
            holder.resendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onResend(relation);
                    }
                }
            });
            bindStatus(holder, relation);
        }
    }

    @Override
    public InvitationViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mep_invitation_item, parent, false);
        return new InvitationViewHolder(v);
    }

    /**
     * Copies the rows into the adapter's own list with clear and addAll, so later changes to the
     * caller's list do not reach the adapter; a null argument throws from addAll.
     */
    public void setItems(List<Relation> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Example: STATUS_FAILURE falls to default and removes the entry, and the next bind resolves
     * the missing entry to STATUS_NONE, which shows the resend button.
     */
    void updateStatus(Relation invitation, int status) {
        switch (status) {
            case STATUS_PROGRESS:
            case STATUS_SUCCESS:
                statusByInvitation.put(invitation, status);
                break;
            default:
                statusByInvitation.remove(invitation);
                break;
        }
        notifyDataSetChanged();
    }

    private void bindStatus(InvitationViewHolder holder, Relation invitation) {

        Integer status = statusByInvitation.get(invitation);

        if (status == null) {
            status = STATUS_NONE;
        } else if(status == STATUS_NONE) {
            statusByInvitation.remove(invitation);
        }

        // Exactly one of the three views is visible: NONE shows the button, PROGRESS the spinner
        // and SUCCESS resendIcon.
        holder.resendProgress.setVisibility(status == STATUS_PROGRESS ? View.VISIBLE : View.GONE);
        holder.resendIcon.setVisibility(status == STATUS_SUCCESS ? View.VISIBLE : View.GONE);
        holder.resendButton.setVisibility(status == STATUS_NONE ? View.VISIBLE : View.GONE);
    }

    class InvitationViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView infoView;

        View sendButton;
        View resendButton;

        View resendGroup;
        ProgressBar resendProgress;
        ImageView resendIcon;

        InvitationViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView)itemView.findViewById(R.id.tv_title);
            infoView = (TextView)itemView.findViewById(R.id.tv_info);

            sendButton = itemView.findViewById(R.id.btn_send);
            resendGroup = itemView.findViewById(R.id.group_resend);
            resendButton = itemView.findViewById(R.id.tv_resend);
            resendProgress = (ProgressBar)itemView.findViewById(R.id.pb_resend);

            // Tinting happens once per holder, at creation: the spinner takes the theme's color
            // filter and the icon takes mxGreen.
            resendProgress.getIndeterminateDrawable().setColorFilter(
                    ThemeManager.getInstance().getColorFilter());
            resendIcon = (ImageView)itemView.findViewById(R.id.iv_resend);
            resendIcon.setColorFilter(AppEnvironment.getColor(R.color.mxGreen));
        }
    }

    interface ResendListener {
        void onResend(Relation relation);
    }
}
