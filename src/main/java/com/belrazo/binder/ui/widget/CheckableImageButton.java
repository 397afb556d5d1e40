package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An image button that is checked or not (e.g. the chat's emoji toggle); a click flips it before
 * the click listener hears it.
 */
public class CheckableImageButton extends android.support.design.widget.CheckableImageButton {

    public CheckableImageButton(Context context) {
        super(context);
    }

    public CheckableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }
}
