/*
 * Shows the contacts chosen for a new project, with a member count and a topic field. newInstance
 * stores the contacts as a parcelable list under "arg_list". onCreate reads them and builds a
 * ContactListAdapter, and initViews then attaches that adapter, so onCreate must run first. Each
 * edit of the topic tells the CreateProjectListener whether a non-blank topic is present, and
 * getTopic returns the raw text.
 */
package com.belrazo.mepsdk.conversation;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.common.base.BaseFragment;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

public class CreateProjectFragment extends BaseFragment implements CreateProjectView {

    public static final String TAG = CreateProjectFragment.class.getName();

    private RecyclerView contactList;
    private TextView countView;
    private EditText topicInput;

    private ContactListAdapter adapter;
    private CreateProjectListener listener;
    private List<ContactInfo> contacts;

    public static Fragment newInstance(List<ContactInfo> selectedMembers) {
        Fragment fragment = new CreateProjectFragment();
        Bundle bundle = new Bundle();
        // The cast requires the caller's list to be an ArrayList; any other List type throws
        // ClassCastException here.
        bundle.putParcelableArrayList("arg_list", (ArrayList) selectedMembers);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.setContentView(R.layout.fragment_create_project);
        contactList = (RecyclerView) findViewById(R.id.recyclerView);
        contactList.setLayoutManager(new LinearLayoutManager(getActivity()));
        contactList.setAdapter(adapter);

        countView = (TextView) findViewById(R.id.tv_count);

        TextInputLayout textInputLayout = (TextInputLayout) findViewById(R.id.input_topic);
        topicInput = (EditText) findViewById(R.id.et_topic);

        topicInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    // Whitespace-only text counts as no topic: "  " reports false.
                    boolean hasTopic = !s.toString().trim().isEmpty();
                    listener.onTopicChanged(hasTopic);
                }
            }
        });

        // The count stays blank when no list was passed. For 3 contacts, the x_Members plural gets
        // quantity 3 and format argument 3.
        if (contacts != null) {
            countView.setText(AppEnvironment.getQuantityString(R.plurals.x_Members, contacts.size(), contacts.size()));
        }

        // setText fires the watcher, so a listener set before this point hears the initial topic
        // state.
        topicInput.setText(getArguments().getString("data"));
    }

    @Override
    public String getTopic() {
        // Returns the text untrimmed, so it can contain whitespace that onTopicChanged ignored.
        return topicInput.getText().toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("arg_list")) {
            contacts = getArguments().getParcelableArrayList("arg_list");
        }
        // Built even when the list is null; the adapter then shows zero rows.
        adapter = new ContactListAdapter(getActivity(), contacts);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setListener(CreateProjectListener listener) {
        this.listener = listener;
    }
}
