/*
 * Builds a one-column list of the user's binders from a single non-subscribed load, keeping the
 * binders and the row labels in two lists filled in the same order, so a tapped row's position
 * indexes the matching binder. A tap either returns that binder to the calling activity and
 * finishes it, or, for the save action, fetches the meet's recording info, ends the meet and
 * creates a url file in the picked binder, finishing the activity once the server answers. The
 * interactor is created in onCreateView and cleaned up in onDestroyView.
 */
package com.belrazo.binder.framework.binder.select;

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
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.data.service.BinderListInteractorImpl;
import com.belrazo.binder.logic.callback.RecordingInfoCallback;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.interactor.FileCreatorImpl;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.MeetSessionManager;
import com.belrazo.binder.ui.vo.BinderVoMapper;
import com.belrazo.mepwl.R;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one of the user's binders as the target of an action (its arguments say which); the pick
 * goes back as the result ("binder_id" and "extra_open_in_binder", with the arguments), and the
 * screen closes. For the meet's End and Save (action_type "action_save") the pick takes the
 * meet's recording itself.
 */
public class SelectBinderFragment extends Fragment {

    /**
     * Row n of the adapter shows binders.get(n); both are rebuilt together in the load callback.
     */
    private final List<Binder3> binders = new ArrayList<>();
    private BinderListInteractorImpl interactor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_simple_list, container, false);
        ListView list = view.findViewById(R.id.simple_list);
        final TextView empty = view.findViewById(R.id.simple_empty);
        list.setEmptyView(empty);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1,
                new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The save action sets no result and does not finish here; endMeetAndSaveRecording
                // closes the screen later.
                if (getArguments() != null && "action_save".equals(getArguments().getString("action_type"))) {
                    endMeetAndSaveRecording(binders.get(position));
                    return;
                }
                Intent data = new Intent();
                if (getArguments() != null) {
                    // The arguments go in first, so the "binder_id" put next overrides an argument
                    // of the same key.
                    data.putExtras(getArguments());
                }
                data.putExtra("binder_id", binders.get(position).getId());
                // The chat to open, as a share's sender (request 9) reads it.
                BinderVoMapper vo = new BinderVoMapper();
                vo.setBinder(binders.get(position));
                data.putExtra("extra_open_in_binder", Parcels.wrap(vo));
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });
        // A one-shot load: the callback runs once, and the interactor is kept only so
        // onDestroyView can clean it up.
        interactor = new BinderListInteractorImpl();
        interactor.load(false, new BaseApi.Callback<List<Binder3>>() {
            @Override
            public void onCompleted(List<Binder3> result) {
                binders.clear();
                // show_current_binder false: the binder the caller hands (UserBinderVO), else the live
                // meet's own binder (End and Save's), is no choice.
                boolean hide = getArguments() != null && !getArguments().getBoolean("show_current_binder", true);
                BinderVoMapper handed = hide ? (BinderVoMapper) Parcels.unwrap(getArguments().getParcelable("UserBinderVO")) : null;
                String current = handed != null ? handed.getBinder().getId() : null;
                // The meet filter applies only when hiding and no binder was handed in.
                String meetKey = hide && handed == null ? MeetSessionManager.getInstance().getSessionKey() : null;
                for (Binder3 b : result) {
                    // current is null when nothing was handed, and equals(null) is false, so no id
                    // is excluded; for example, with the meet key "k" and no handed binder, only
                    // binders whose meet key is "k" drop out.
                    if (!b.getId().equals(current) && (meetKey == null || !meetKey.equals(b.getMeetKey()))) {
                        binders.add(b);
                    }
                }
                List<String> names = new ArrayList<>();
                for (Binder3 b : binders) {
                    // Binders without a "name" property are shown by their id.
                    names.add(b.getStringProperty("name") != null ? b.getStringProperty("name") : b.getId());
                }
                adapter.clear();
                adapter.addAll(names);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.w("SelectBinderFragment", "load: {} {}", errorCode, errorMessage);
                // The list stays empty, so the empty view now shows the error text.
                empty.setText(R.string.Something_went_wrong);
            }
        });
        return view;
    }

    /**
     * End and Save of the meet's host: the meet ends, and its recording, as the meet engine names
     * it, becomes a file of the picked binder; the screen closes once the server has it.
     */
    private void endMeetAndSaveRecording(final Binder3 binder) {
        MeetSessionManager.getInstance().fetchRecordingInfo(new RecordingInfoCallback() {
            @Override
            public void onSuccess(String id, String name, String url) {
                // The meet is ended as soon as the recording info arrives, before the file is
                // created, so it stays ended even when saving fails.
                MeetManager.getInstance().endMeet();
                FileCreatorImpl files = new FileCreatorImpl();
                files.setBinder(binder.getBinder());
                // The file is a url file made from the url and id the recording info returned,
                // placed in the picked binder's underlying binder.
                files.createUrlFile(null, url, id, false, new BaseApi.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile file) {
                        // The server may answer after the fragment is detached, when there is no
                        // activity to finish.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // A failure here, like a failed info fetch, keeps the screen open and only
                        // shows a toast.
                        showSaveError(errorCode, errorMessage);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                showSaveError(errorCode, message);
            }
        });
    }

    private void showSaveError(int errorCode, String message) {
        Log.w("SelectBinderFragment", "save recording: {} {}", errorCode, message);
        // Without a context the error is only logged.
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.Something_went_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the interactor before the view goes away.
        interactor.cleanup();
        super.onDestroyView();
    }
}
