package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import com.belrazo.binder.common.theme.ThemeManager;

/**
 * An image button tinted in the brand colour, or in a colour the screen sets.
 */
public class BrandingImageButton extends AppCompatImageButton {

    public BrandingImageButton(Context context) {
        super(context);
    }

    public BrandingImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyBrandingColor() {
        setColorFilter(ThemeManager.getInstance().getBrandColor());
    }

    public void setCustomEnableColor(int color) {
        setColorFilter(color);
    }
}
