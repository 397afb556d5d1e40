/*
 * Keeps its own list of binders, replaced wholesale by setData, and binds each row to a plain
 * TextView showing the binder's name. Row taps go to the listener given at construction, with the
 * tapped view and its binder.
 */
package com.belrazo.mepsdk.profile.presence;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Binder3;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversations shared with a member, one name per row; a tap opens the conversation.
 */
public class PresenceAdapter extends RecyclerView.Adapter<PresenceAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(View v, Binder3 binder);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }

    private final OnItemClickListener listener;
    /**
     * setData clears and refills this list instead of keeping the caller's list, so later changes
     * to the caller's list do not show here.
     */
    private final List<Binder3> binders = new ArrayList<>();

    public PresenceAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<Binder3> data) {
        binders.clear();
        binders.addAll(data);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // 12 dp converted to pixels; at density 2.0 this gives 24 px on every side.
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The binder is captured on each bind, so a recycled row's click reports the binder at its
        // latest position.
        final Binder3 binder = binders.get(position);
        ((TextView) holder.itemView).setText(binder.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, binder);
            }
        });
    }

    @Override
    public int getItemCount() {
        return binders.size();
    }
}
