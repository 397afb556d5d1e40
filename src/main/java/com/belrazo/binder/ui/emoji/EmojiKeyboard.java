package com.belrazo.binder.ui.emoji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

/**
 * The emoji panel below a text input: a grid of emoji and a delete key. Its parent fragment
 * hears the picks (EmojiconListener) and the delete key (OnBackspaceListener).
 */
public class EmojiKeyboard extends Fragment {

    /** Hears the emoji picked on the panel. */
    public interface EmojiconListener extends EmojiPicker.EmojiconClickListener {
    }

    /** Hears the panel's delete key. */
    public interface OnBackspaceListener {
        void showEmojiKeyboard(View view);
    }

    private static final String[] EMOJI = {
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D", "\uD83D\uDE09", "\uD83D\uDE22",
            "\uD83D\uDC4D", "\uD83D\uDC4F", "\uD83D\uDE4F", "\u2764\uFE0F", "\uD83C\uDF89", "\uD83D\uDD25"
    };

    public static EmojiKeyboard newInstance() {
        return new EmojiKeyboard();
    }

    /** Deletes the character before the cursor of the input. */
    public static void backspace(EditText input) {
        input.dispatchKeyEvent(new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL));
    }

    /** Puts the emoji in place of the input's selection. */
    public static void insertEmoji(EditText input, Emojicon emojicon) {
        int start = Math.max(input.getSelectionStart(), 0);
        int end = Math.max(input.getSelectionEnd(), 0);
        input.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridLayout grid = new GridLayout(inflater.getContext());
        grid.setColumnCount(6);
        for (final String emoji : EMOJI) {
            TextView key = new TextView(inflater.getContext());
            key.setText(emoji);
            key.setTextSize(24);
            key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getParentFragment() instanceof EmojiconListener) {
                        ((EmojiconListener) getParentFragment()).onEmojiSelected(new Emojicon(emoji));
                    }
                }
            });
            grid.addView(key);
        }
        TextView delete = new TextView(inflater.getContext());
        delete.setText("\u232B");
        delete.setTextSize(24);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFragment() instanceof OnBackspaceListener) {
                    ((OnBackspaceListener) getParentFragment()).showEmojiKeyboard(v);
                }
            }
        });
        grid.addView(delete);
        return grid;
    }
}
