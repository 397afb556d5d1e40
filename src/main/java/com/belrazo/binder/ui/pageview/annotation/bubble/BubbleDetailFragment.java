/*
 * Builds the view from the tag in the arguments, enables each field as the two hooks say, and on
 * Done copies back only the enabled fields before handing the tag to the activity. The base class
 * keeps both fields read-only, and subclasses turn them on by overriding the hooks. The hooks are
 * asked again in done(), so they must answer the same way both times.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.mepwl.R;

/**
 * The bubble tag detail screen, opened by class name in the fragment-hosting activity with the
 * tag as "BubbleTagData": it shows the tag's title and text. Done answers RESULT_OK with the tag,
 * as the editors below have changed it.
 */
public class BubbleDetailFragment extends Fragment {
    public static final String EXTRA_BUBBLE = "BubbleTagData";

    protected BubbleTagData tag;
    protected EditText title;
    protected EditText text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold the tag under EXTRA_BUBBLE; without it tag is null and setting
        // the title below throws.
        tag = getArguments().getParcelable(EXTRA_BUBBLE);
        View root = inflater.inflate(R.layout.fragment_bubble, container, false);
        title = root.findViewById(R.id.bubble_title);
        text = root.findViewById(R.id.bubble_text);
        title.setText(tag.title);
        text.setText(tag.text);
        // A disabled field still shows the tag's value but can't be changed, and done() leaves
        // that value as it was.
        title.setEnabled(isTitleEditable());
        text.setEnabled(isTextEditable());
        root.findViewById(R.id.bubble_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        return root;
    }

    protected boolean isTitleEditable() {
        return false;
    }

    protected boolean isTextEditable() {
        return false;
    }

    private void done() {
        if (isTitleEditable()) {
            tag.title = title.getText().toString();
            // The flag follows the edited text: a title cleared to "" sets hasTitle false.
            tag.hasTitle = !tag.title.isEmpty();
        }
        if (isTextEditable()) {
            tag.text = text.getText().toString();
            tag.hasText = !tag.text.isEmpty();
        }
        Intent result = new Intent();
        result.putExtra(EXTRA_BUBBLE, tag);
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }
}
