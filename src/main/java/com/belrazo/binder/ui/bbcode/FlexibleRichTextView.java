/*
 * A TextView that sends its own taps and long presses to one OnViewClickListener.
 * setOnViewClickListener wires only the listener's onClick and onLongClick; this class calls none
 * of the child, image or element callbacks.
 */
package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A text view for rich text whose clicks go to one listener.
 */
public class FlexibleRichTextView extends TextView {

    /** Hears clicks on the text and its parts. */
    public interface OnViewClickListener {
        void onClick(View view);

        void onChildClick(View view);

        void onImageClick(ImageView view);

        void onElementClick(BbCodeElement element);

        boolean onLongClick(View view);
    }

    public FlexibleRichTextView(Context context) {
        super(context);
    }

    public FlexibleRichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null listener clears both the click and the long-click listener. Otherwise each wrapper
     * passes the view on, and the long-click result decides whether the press is consumed.
     */
    public void setOnViewClickListener(final OnViewClickListener listener) {
        setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
        setOnLongClickListener(listener == null ? null : new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return listener.onLongClick(v);
            }
        });
    }
}
