package com.belrazo.binder.ui.chat;

import android.os.Bundle;

/**
 * The description editor a chat opens with the current text.
 */
public class DescriptionEditor extends DescriptionEditorFragment {

    public static DescriptionEditor newInstance(String text) {
        DescriptionEditor editor = new DescriptionEditor();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        editor.setArguments(args);
        return editor;
    }
}
