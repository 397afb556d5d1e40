package com.belrazo.binder.core.page.snapshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * A shared page shown as an image (e.g. a screen share frame); getSnapshot is that image.
 */
public class SnapshotPageView extends ImageView {

    private Bitmap snapshot;

    public SnapshotPageView(Context context) {
        super(context);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        this.snapshot = bitmap;
    }

    public Bitmap getSnapshot() {
        return snapshot;
    }
}
