/*
 * Lists a meet's recordings from the binder inside the "UserBinderVO" argument, one row per
 * recording in list order, showing the name or else the id. A tap opens the recording's uri
 * through ToastUtils.openUrl. A recording without a uri does nothing, and a missing binder shows
 * the empty view.
 */
package com.belrazo.mepsdk.meetdetails;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.Recording;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.binder.ui.vo.BinderVoMapper;
import com.belrazo.mepsdk.R;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * The recordings of a meet ("UserBinderVO" argument); a tap plays one.
 */
public class MeetingRecordsFragment extends Fragment {

    public static final String FRAGMENT_TAG = "MeetingRecordsFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_simple_list, container, false);
        ListView list = view.findViewById(R.id.simple_list);
        list.setEmptyView(view.findViewById(R.id.simple_empty));
        // Arguments are required here; the parcel is unwrapped with Parceler.
        BinderVoMapper vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        Binder3 binder = vo == null ? null : vo.getBinder();
        // Final so the click handler reads the same list whose order built the rows, which keeps
        // positions aligned.
        final List<Recording> recordings = binder == null ? new ArrayList<Recording>()
                : binder.getBinderObject().getRecordings();
        List<String> names = new ArrayList<>();
        for (Recording recording : recordings) {
            names.add(recording.getName() != null ? recording.getName() : recording.getId());
        }
        list.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String uri = recordings.get(position).getUri();
                if (uri != null) {
                    ToastUtils.openUrl(getActivity(), uri);
                }
            }
        });
        return view;
    }
}
