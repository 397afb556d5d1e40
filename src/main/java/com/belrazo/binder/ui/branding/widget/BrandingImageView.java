package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.belrazo.binder.common.theme.ThemeManager;

/**
 * An image tinted in the brand colour, or in a colour the screen sets.
 */
public class BrandingImageView extends AppCompatImageView {

    public BrandingImageView(Context context) {
        super(context);
    }

    public BrandingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyBrandingColor() {
        setColorFilter(ThemeManager.getInstance().getBrandColor());
    }

    public void setCustomEnableColor(int color) {
        setColorFilter(color);
    }
}
