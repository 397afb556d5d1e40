/*
 * An AppCompatImageView used for avatars; it adds only the two standard constructors and no
 * behaviour of its own.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * A person's picture (avatar) view.
 */
public class MXCoverView extends AppCompatImageView {

    public MXCoverView(Context context) {
        super(context);
    }

    public MXCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
