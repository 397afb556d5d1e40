/*
 * A button that, while its outline is on, gets a new background: a rounded stroke in a chosen
 * colour over the fill colour it last got, with its text in the brand colour. With the outline
 * off, branding falls back to the parent class's filled look. Once useCustomColor is called,
 * applyBrandingColor changes nothing.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.belrazo.binder.common.theme.ThemeManager;

/**
 * A button drawn as an outline in the brand colour; with the outline off it is filled like
 * BrandingMaterialButton.
 */
public class BrandingOutlinedButton extends BrandingMaterialButton {
    private boolean outlineEnabled = true;
    /**
     * The stroke colour starts as the brand colour, so turning the outline on before any colour is
     * set still draws a brand outline.
     */
    private int strokeColor = ThemeManager.getInstance().getBrandColor();

    public BrandingOutlinedButton(Context context) {
        super(context);
    }

    public BrandingOutlinedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void applyBrandingColor() {
        if (customColor) {
            return;
        }
        if (outlineEnabled) {
            setCustomStrokeColor(ThemeManager.getInstance().getBrandColor());
            setEnabledTextColor(ThemeManager.getInstance().getBrandColor());
        } else {
            super.applyBrandingColor();
        }
    }

    /**
     * Turning the outline off keeps the current background; only turning it on redraws it.
     */
    public void setOutlineEnabled(boolean enabled) {
        outlineEnabled = enabled;
        if (enabled) {
            setCustomStrokeColor(strokeColor);
        }
    }

    public void setCustomStrokeColor(int color) {
        strokeColor = color;
        if (outlineEnabled) {
            GradientDrawable outline = new GradientDrawable();
            // The fill is the last colour given to setEnabledColor, or 0 (fully transparent) if
            // none was set.
            outline.setColor(enabledColor);
            // The stroke is one dp wide, rounded to whole pixels (3 px at density 2.75), and the
            // corner radius is 4 dp.
            outline.setStroke(Math.round(getResources().getDisplayMetrics().density), color);
            outline.setCornerRadius(4 * getResources().getDisplayMetrics().density);
            setBackground(outline);
        }
    }
}
