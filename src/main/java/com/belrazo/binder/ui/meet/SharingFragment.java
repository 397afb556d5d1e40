package com.belrazo.binder.ui.meet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;

import java.util.ArrayList;
import java.util.List;

/**
 * The sharing panel of the live meet: the shared page with its annotations. Images and bubble
 * tags added while annotating are kept until deleted; taps go to the sharing listener.
 */
public class SharingFragment extends Fragment {

    /** Whether an annotation is being edited on the page. */
    public static class AnnotationToolbar {
        private boolean editing;

        public boolean isEditing() {
            return editing;
        }
    }

    private final AnnotationToolbar annotationToolbar = new AnnotationToolbar();
    private final List<Object> annotations = new ArrayList<>();
    private LiveMeetFragmentContainer.Callback containerCallback;
    private SharingView.PageCallback pageCallback;
    private SharingView.Listener sharingListener;
    private FrameLayout contentView;
    private boolean undoEnabled;
    private boolean redoEnabled;
    private boolean videoActive;
    private int bottomOffset;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = new FrameLayout(inflater.getContext());
        contentView.setPadding(0, 0, 0, bottomOffset);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharingListener != null) {
                    sharingListener.onSharingViewTapped();
                }
            }
        });
        return contentView;
    }

    public void setContainerCallback(LiveMeetFragmentContainer.Callback callback) {
        this.containerCallback = callback;
    }

    public void setPageCallback(SharingView.PageCallback callback) {
        this.pageCallback = callback;
    }

    public void setSharingListener(SharingView.Listener listener) {
        this.sharingListener = listener;
    }

    public AnnotationToolbar getAnnotationToolbar() {
        return annotationToolbar;
    }

    /** Where the shared content is on screen. */
    public void getContentLocation(int[] location) {
        if (contentView != null) {
            contentView.getLocationOnScreen(location);
        }
    }

    public void setBottomOffset(int offset) {
        this.bottomOffset = offset;
        if (contentView != null) {
            contentView.setPadding(0, 0, 0, offset);
        }
    }

    public void setUndoEnabled(boolean enabled) {
        this.undoEnabled = enabled;
    }

    public void setRedoEnabled(boolean enabled) {
        this.redoEnabled = enabled;
    }

    public void setVideoActive(boolean active) {
        this.videoActive = active;
    }

    /** The video started or stopped while sharing: the panel is laid out again. */
    public void onVideoStateChanged() {
        refresh();
    }

    public void refresh() {
        if (contentView != null) {
            contentView.requestLayout();
        }
    }

    /** The user's signature changed: the page is drawn again. */
    public void refreshSignature() {
        refresh();
    }

    /** Starts placing the image on the shared page. */
    public void addImageAnnotation(String path) {
        annotations.add(path);
        startEditing();
    }

    /** Puts the edited bubble tag back on the page. */
    public void updateBubbleTag(BubbleTagData data) {
        if (data != null) {
            annotations.add(data);
            startEditing();
        }
    }

    private void startEditing() {
        annotationToolbar.editing = true;
        if (pageCallback != null) {
            pageCallback.onAnnotationEditing();
        }
        if (sharingListener != null) {
            sharingListener.setUndoRedoEnabled(true, false);
        }
    }

    /** Ends editing the selection; it stays on the page. */
    public void finishSelection() {
        annotationToolbar.editing = false;
        if (sharingListener != null) {
            sharingListener.hideSelectContextMenu();
        }
        if (pageCallback != null) {
            pageCallback.onAnnotationStopped();
        }
    }

    /** Removes the selected (last added) annotation. */
    public void deleteSelection() {
        if (!annotations.isEmpty()) {
            annotations.remove(annotations.size() - 1);
        }
        finishSelection();
    }

    /** Moves the selected (last added) annotation above the others. */
    public void bringSelectionToFront() {
        if (!annotations.isEmpty()) {
            annotations.add(annotations.remove(annotations.size() - 1));
        }
        refresh();
    }

    /** Opens the selected bubble tag for editing. */
    public void editSelection() {
        if (!annotations.isEmpty() && sharingListener != null) {
            Object selected = annotations.get(annotations.size() - 1);
            if (selected instanceof BubbleTagData) {
                sharingListener.editBubbleTag(selected);
            }
        }
    }
}
