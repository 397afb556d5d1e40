package com.belrazo.binder.ui.meet;

import android.graphics.RectF;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.meetsdk.MeetError;

/**
 * The sharing panel of the live meet and the screen hosting it.
 */
public interface SharingView {

    /** The host's side of the sharing panel. */
    interface Listener {
        void onSharingViewTapped();

        void onSharingLeft();

        void onSharingPaused();

        void onSharingError(MeetError error);

        void onPageChanged();

        void onPreviewUnavailable();

        void onAnnotationError(int errorCode, String message);

        void showSelectContextMenu(RectF rectF, ShapeDrawStyle shapeDrawStyle, boolean isMultipleSelect);

        void hideSelectContextMenu();

        void editBubbleTag(Object tag);

        void showBubbleTagDetail(Object tag);

        void showBubblePlayIndicator(boolean isShow, RectF rectF);

        void setUndoRedoEnabled(boolean undoEnabled, boolean redoEnabled);

        void addSignature();

        void pickImageAnnotation();
    }

    /** The shared page and the annotation on it. */
    interface PageCallback {
        BinderPage getCurrentPage();

        void onSnapClick();

        void onAnnotationStarted();

        void onAnnotationEditing();

        void onAnnotationStopped();
    }
}
