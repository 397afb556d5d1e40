package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.belrazo.binder.common.theme.ThemeManager;

/**
 * A filled button in the app's brand colour, or in colours the screen sets.
 */
public class BrandingMaterialButton extends AppCompatButton {
    protected int enabledColor;
    protected int enabledTextColor;
    protected boolean customColor;

    public BrandingMaterialButton(Context context) {
        super(context);
    }

    public BrandingMaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fills the button with the brand colour and white text, unless the screen uses its own colours. */
    public void applyBrandingColor() {
        if (customColor) {
            return;
        }
        setEnabledColor(ThemeManager.getInstance().getBrandColor());
        setEnabledTextColor(0xFFFFFFFF);
    }

    public void setEnabledColor(int color) {
        enabledColor = color;
        ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(color));
    }

    public void setEnabledTextColor(int color) {
        enabledTextColor = color;
        setTextColor(color);
    }

    /** Keeps the colours set by the screen over the brand colour. */
    public void useCustomColor() {
        customColor = true;
    }
}
