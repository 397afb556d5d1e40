/*
 * Shows a list of binders as one text row each and opens a binder's chat when its row is tapped.
 * setProjects copies the list and redraws all rows. Each holder's view is the plain TextView of
 * the platform's simple list item.
 */
package com.belrazo.mepsdk.dashboard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.mepsdk.domain.OpenChat;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard's projects (group conversations), one name per row; a tap opens the chat.
 */
public class ProjectListAdapter extends RecyclerView.Adapter<ProjectListAdapter.Holder> {

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    private final Context context;
    private final List<Binder3> projects = new ArrayList<>();

    public ProjectListAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach the rows.
     */
    public void setProjects(List<Binder3> list) {
        projects.clear();
        projects.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The row's view is the TextView itself; a binder without a name shows its id instead.
        final Binder3 project = projects.get(position);
        ((TextView) holder.itemView).setText(project.getName() != null ? project.getName() : project.getId());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new OpenChat is created on each tap, with the adapter's context and null as
                // its second argument.
                new OpenChat(context, null).startChat(project);
            }
        });
    }

    @Override
    public int getItemCount() {
        return projects.size();
    }
}
