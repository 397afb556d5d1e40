package com.belrazo.binder.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.util.NameUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The members a chat's input offers for an @-mention, and the sender of the chat's messages.
 */
public class ChatMessageSender extends ArrayAdapter<BinderMember> {

    private final List<BinderMember> members = new ArrayList<>();

    public ChatMessageSender(Context context, List<BinderMember> members) {
        super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<BinderMember>());
        setMembers(members);
    }

    /** Offers these members from now on. */
    public void setMembers(List<BinderMember> list) {
        synchronized (members) {
            members.clear();
            if (list != null) {
                members.addAll(list);
            }
        }
        clear();
        addAll(members);
    }

    /** Narrows the offered members to those whose names hold the text. */
    public void filter(String text) {
        getFilter().filter(text);
    }

    public List<BinderMember> getMembers() {
        return new ArrayList<>(members);
    }

    /** The members a message can mention. */
    public List<BinderMember> getMentionedUsers() {
        return getMembers();
    }

    /** The id of the user who sends the messages. */
    public String getSenderId() {
        return SdkProvider.getBinderSdk().getUserId();
    }

    /** Members whose names hold the text, in any case; a picked one is written as its name. */
    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    private final Filter nameFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence text) {
            String part = text == null ? "" : text.toString().toLowerCase(Locale.ROOT);
            List<BinderMember> found = new ArrayList<>();
            List<BinderMember> snapshot;
            synchronized (members) {
                snapshot = new ArrayList<>(members);
            }
            for (BinderMember member : snapshot) {
                String name = NameUtils.getDisplayName(member);
                if (name != null && name.toLowerCase(Locale.ROOT).contains(part)) {
                    found.add(member);
                }
            }
            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence text, FilterResults results) {
            clear();
            addAll((List<BinderMember>) results.values);
        }

        @Override
        public CharSequence convertResultToString(Object result) {
            return NameUtils.getDisplayName((BinderMember) result);
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(NameUtils.getDisplayName(getItem(position)));
        return view;
    }
}
