/*
 * Wraps a multi-autocomplete text box with a tokenizer that makes the text after the nearest "@"
 * the query for suggestions. A text watcher reports that same kind of text to the mention listener
 * on each insertion. Delete presses reach the delete listener both as key events and through a
 * wrapped input connection, and both hooks tell the listener before the default handling runs.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.MultiAutoCompleteTextView;

/**
 * The chat's input: a text box that offers members after an "@" and tells its listeners when a
 * mention starts and when delete is pressed.
 */
public class EmojiconAutoMentionedTextView extends MultiAutoCompleteTextView {

    /** Hears the text after an "@" being typed. */
    public interface OnAutoMentionedListener {
        void onAutoMentioned(CharSequence s);
    }

    /** Hears the delete key. */
    public interface DelKeyEventListener {
        void onDelKeyPressed();
    }

    private OnAutoMentionedListener mentionListener;
    private DelKeyEventListener delKeyListener;

    public EmojiconAutoMentionedTextView(Context context) {
        this(context, null);
    }

    public EmojiconAutoMentionedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With a threshold of 1, suggestions can show once one character follows the "@".
        setThreshold(1);
        setTokenizer(new MentionTokenizer());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mentionListener == null) {
                    return;
                }
                // Typing "o" at start 5 into "hi @b" gives end 6, the "@" found at index 3, and
                // "bo" reported. Any earlier "@" counts, even across spaces, and deletions (count
                // 0) report nothing.
                int end = start + count;
                int at = s.toString().lastIndexOf('@', end - 1);
                if (count > 0 && at >= 0) {
                    mentionListener.onAutoMentioned(s.subSequence(at + 1, end));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setOnAutoMentionedListener(OnAutoMentionedListener listener) {
        mentionListener = listener;
    }

    public void setDelKeyEventListener(DelKeyEventListener listener) {
        delKeyListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Covers delete as a key event; deletions a keyboard sends as deleteSurroundingText are
        // caught by the wrapper below.
        if (keyCode == KeyEvent.KEYCODE_DEL && delKeyListener != null) {
            delKeyListener.onDelKeyPressed();
        }
        // The listener is told first, and the key is then handled as usual.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if (connection == null) {
            return null;
        }
        // Wraps the keyboard's connection so deletions it asks for reach the delete listener
        // before the text is removed.
        return new InputConnectionWrapper(connection, true) {
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                if (delKeyListener != null) {
                    delKeyListener.onDelKeyPressed();
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }

    /** A mention is the text from an "@" to the cursor. */
    private static class MentionTokenizer implements Tokenizer {
        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;
            // Walks back from the cursor to just after the nearest "@". In "hi @bo" with the
            // cursor at 6 it stops at 4; with no "@" it returns the cursor itself, an empty token.
            while (i > 0 && text.charAt(i - 1) != '@') {
                i--;
            }
            return i > 0 ? i : cursor;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            // The token runs to the end of the text, not to the next space.
            return text.length();
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            // A space follows a chosen member so typing goes on after the mention.
            return text + " ";
        }
    }
}
