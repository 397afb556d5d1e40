package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.widget.BrandingImageButton;

/**
 * An image button that is checked or not (e.g. the chat's emoji toggle); a click flips it before
 * the click listener hears it. The word its layout gives it (android:text) shows under its shape.
 */
public class CheckableImageButton extends android.support.design.widget.CheckableImageButton {

    private CharSequence word;

    public CheckableImageButton(Context context) {
        super(context);
    }

    public CheckableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        word = BrandingImageButton.wordOf(context, attrs);
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        BrandingImageButton.drawWord(this, word, canvas);
    }
}
