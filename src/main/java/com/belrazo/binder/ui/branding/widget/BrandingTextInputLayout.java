package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

/** A TextInputLayout of the branded screens; no org branding is loaded, so it looks as the theme. */
public class BrandingTextInputLayout extends TextInputLayout {
    public BrandingTextInputLayout(Context context) {
        super(context);
    }

    public BrandingTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
