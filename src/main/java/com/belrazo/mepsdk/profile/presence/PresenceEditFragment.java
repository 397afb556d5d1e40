package com.belrazo.mepsdk.profile.presence;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.common.ProgressDialogs;
import com.belrazo.mepsdk.R;

/**
 * Writes or edits one out-of-office message (title and text) and saves the user's list.
 */
public class PresenceEditFragment extends Fragment implements OooView {

    public interface PresenceEditListener {
        void onBack();
    }

    private static final String ARG_THRESHOLD = "threshold";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_DEFAULT = "is_default";

    private PresenceEditListener listener;
    private OooPresenter presenter;

    /** A null setting writes a new message. */
    public static PresenceEditFragment newInstance(PresenceSetting setting) {
        PresenceEditFragment fragment = new PresenceEditFragment();
        Bundle args = new Bundle();
        if (setting != null) {
            args.putInt(ARG_THRESHOLD, setting.getThreshold());
            args.putString(ARG_TITLE, setting.getTitle());
            args.putString(ARG_MESSAGE, setting.getMessage());
            args.putBoolean(ARG_DEFAULT, setting.isDefault());
        }
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(PresenceEditListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        PresenceSetting selected = args.containsKey(ARG_MESSAGE)
                ? new PresenceSetting(args.getInt(ARG_THRESHOLD), args.getString(ARG_TITLE),
                args.getString(ARG_MESSAGE), args.getBoolean(ARG_DEFAULT)) : null;
        presenter = new OooPresenterImpl(selected);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        final EditText title = new EditText(getContext());
        title.setHint(R.string.Title);
        title.setText(getArguments().getString(ARG_TITLE));
        root.addView(title);
        final EditText content = new EditText(getContext());
        content.setHint(R.string.Message);
        content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        content.setText(getArguments().getString(ARG_MESSAGE));
        root.addView(content);
        Button save = new Button(getContext());
        save.setText(R.string.Save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.saveMessage(getArguments().getInt(ARG_THRESHOLD), title.getText().toString(),
                        content.getText().toString());
            }
        });
        root.addView(save);
        presenter.attachView(this);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detachView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.cleanup();
    }

    @Override
    public void showProgress() {
        ProgressDialogs.show(getActivity(), null);
    }

    @Override
    public void hideProgress() {
        ProgressDialogs.dismiss();
    }

    @Override
    public void close() {
        if (listener != null) {
            listener.onBack();
        }
    }
}
