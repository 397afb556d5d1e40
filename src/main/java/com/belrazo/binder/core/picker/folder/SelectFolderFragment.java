/*
 * Lists the folders of the binder named by the "binder_id" argument and returns the one tapped to
 * the calling activity. onCreateView builds the list, asks the server for the binder's "folders"
 * property, and fills two parallel collections from the answer: the BinderFolder objects and their
 * labels in the adapter. A tap reads the folder at the same position and puts it into the result
 * intent.
 */
package com.belrazo.binder.core.picker.folder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.isdk.BinderSdk;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseStatus;
import com.belrazo.mepwl.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Picks a folder of a binder (argument "binder_id", its folders asked of the server) as the
 * target of an action; the pick goes back as the result ("folder_id", with the arguments), and the screen closes.
 */
public class SelectFolderFragment extends Fragment {

    public static final String FRAGMENT_TAG = "select_folder_fragment";
    public static final String SELECT_FOLDER_TAG = "select_folder_tag";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_simple_list, container, false);
        ListView list = view.findViewById(R.id.simple_list);
        // The empty view stays up while the adapter has no rows, for example when there is no
        // binder id or the answer failed.
        list.setEmptyView(view.findViewById(R.id.simple_empty));
        // Each answer entry adds one folder here and one label to the adapter, so index i in
        // folders always matches row i in the list.
        final List<BinderFolder> folders = new ArrayList<>();
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1,
                new ArrayList<String>());
        // Without arguments or a "binder_id" no request is sent, and the list stays empty.
        final String binderId = getArguments() == null ? null : getArguments().getString("binder_id");
        if (binderId != null) {
            // The binder's folders, as the server lists them.
            Request req = new Request("RETRIEVE_LIST");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(binderId);
            req.addDataItem("property", "folders");
            SdkProvider.getBinderSdk().sendRequest(req, new BinderSdk.ResponseHandler() {
                @Override
                public void onResponse(ResponseStatus status, String requestId) {
                    List<DataNode> ids = status.getContent() == null ? null : status.getContent().getList("folders");
                    // A failed answer, a missing "folders" list, or a fragment detached before the
                    // answer arrives leaves the list unchanged.
                    if (!status.isSuccess() || ids == null || isDetached()) {
                        return;
                    }
                    for (DataNode entry : ids) {
                        BinderFolder folder = new BinderFolder();
                        // The folder carries the binder id as its object id and the entry's "id"
                        // as its own id.
                        folder.setObjectId(binderId);
                        folder.setId(entry.getString("id"));
                        folders.add(folder);
                        String name = folder.getStringProperty("name");
                        // The label falls back to the folder id when no "name" is found, so a row
                        // never shows null.
                        adapter.add(name != null ? name : folder.getId());
                    }
                }
            });
        }
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent data = new Intent();
                // The caller's arguments go back with the pick, for example "binder_id".
                // "folder_id" is put after them, so it replaces any argument of that key.
                if (getArguments() != null) {
                    data.putExtras(getArguments());
                }
                // The tapped position indexes folders directly, because both collections were
                // filled in step.
                data.putExtra("folder_id", folders.get(position).getId());
                // The result is set before finish so the calling activity receives it.
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });
        return view;
    }
}
