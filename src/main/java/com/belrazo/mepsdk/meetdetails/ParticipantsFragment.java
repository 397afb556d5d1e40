/*
 * Lists the members of the binder inside the "UserBinderVO" argument, by name or else email, with
 * the empty view when there are none. The list is read once, when the view is created.
 */
package com.belrazo.mepsdk.meetdetails;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.vo.BinderVoMapper;
import com.belrazo.mepsdk.R;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * The participants of a meet ("UserBinderVO" argument): its binder's members.
 */
public class ParticipantsFragment extends Fragment {

    public static final String FRAGMENT_TAG = "ParticipantsFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_simple_list, container, false);
        ListView list = view.findViewById(R.id.simple_list);
        list.setEmptyView(view.findViewById(R.id.simple_empty));
        List<String> names = new ArrayList<>();
        // Arguments are required here; a null mapper or binder leaves the list empty.
        BinderVoMapper vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        Binder3 binder = vo == null ? null : vo.getBinder();
        if (binder != null) {
            for (BinderMember member : binder.getBinderObject().getMembers()) {
                // A member without a name shows its email.
                names.add(member.getName() != null ? member.getName() : member.getEmail());
            }
        }
        list.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, names));
        return view;
    }
}
