/*
 * The annotation toolbar reports clicks and its tool, color, stroke and font choices to the page
 * viewer through these callbacks. It also asks the viewer whether note mode is on and whether the
 * panel is locked.
 */
package com.belrazo.binder.ui.pageview;

import android.view.View;
import android.widget.CompoundButton;

/**
 * The page viewer's side of the annotation toolbar: what the user picked, and whether the panel
 * may change.
 */
public interface ActionPanelListener {

    boolean isNoteMode();

    boolean isPanelLocked();

    void onAnnotationFinished();

    void onCloseClicked(View v);

    void onColorChanged(int color);

    void onDoneClicked(View v);

    void onFontSelected(String font);

    /**
     * Gets the toggled button along with its new checked state.
     */
    void onLaserPointerChecked(CompoundButton button, boolean checked);

    void onMoreClicked(View v);

    void onNoteToolSelected();

    void onPageTitleClicked(View v);

    void onRecordClicked(View v);

    void onRedoClicked(View v);

    void onSelectedColorClicked(View anchor);

    void onSelectedToolClicked(View v);

    void onStrokePopupDismissed();

    void onToolGroupChecked(int checkedId);

    void onToolReset();

    /**
     * Tools are identified by resource id.
     */
    void onToolSelected(int toolResId);

    /**
     * Carries the tool's resource id with its new stroke size.
     */
    void onToolStrokeChanged(int toolResId, int size);

    void onUndoClicked(View v);

    void setAnnotationButtonsVisible(boolean visible);
}
