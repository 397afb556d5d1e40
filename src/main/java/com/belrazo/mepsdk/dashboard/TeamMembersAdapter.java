/*
 * A RecyclerView adapter that draws one TeamMemberItem per row as a single text line. setMembers
 * replaces the whole set and rebinds every row. A tap hands the row's relation to the listener
 * given at construction.
 */
package com.belrazo.mepsdk.dashboard;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.ui.util.UserNameUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard's team members, one name per row; a tap reports the member's relation.
 */
public class TeamMembersAdapter extends RecyclerView.Adapter<TeamMembersAdapter.Holder> {

    public interface TeamMemberListener {
        void onMemberClicked(Relation relation);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    private final TeamMemberListener listener;
    /**
     * The adapter's own copy. Later changes to the list passed into setMembers do not reach it
     * until setMembers is called again.
     */
    private final List<TeamMemberItem> members = new ArrayList<>();

    public TeamMembersAdapter(TeamMemberListener listener) {
        this.listener = listener;
    }

    public void setMembers(List<TeamMemberItem> items) {
        members.clear();
        members.addAll(items);
        // A full rebind, since no per-row change information is kept. Example: swapping 3 members
        // for 5 redraws all 5 rows.
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // android.R.layout.simple_list_item_1 has a TextView as its root, which is why
        // onBindViewHolder can cast itemView straight to TextView.
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final TeamMemberItem item = members.get(position);
        ((TextView) holder.itemView).setText(UserNameUtils.getDisplayName(item.getMember()));
        // Set again on every bind because holders are recycled. The listener captures the bound
        // item, not the position, so a tap reports the relation this row was last bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMemberClicked(item.getRelation());
            }
        });
    }

    @Override
    public int getItemCount() {
        return members.size();
    }
}
