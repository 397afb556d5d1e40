/*
 * Drives the annotation toolbar of a page view from an inflated layout. Once inflation finishes it
 * finds its panels and buttons, sets itself as their listener, and then switches between three
 * states: the main toolbar, the scrolling list of tool buttons, and an active tool with its color
 * and stroke controls. onClick routes each click to a private handler that updates shared fields
 * (toolActive, the stored colors and sizes) and forwards the event to the ActionPanelListener.
 * Tool lists arrive from the AnnotationController, which is attached at the end of onFinishInflate
 * and released on detach. filterTools and setViewIdForTools turn each list into visible buttons,
 * and stroke size changes reach the color buttons through a ToolObservable.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrazo.binder.core.theme.ThemeManager;
import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.binder.ui.annotation.model.AnnotationType;
import com.belrazo.binder.ui.pageview.annotation.tools.AnnotationTool;
import com.belrazo.binder.ui.util.ViewAnimator;
import com.belrazo.binder.ui.widget.ColorButton;
import com.belrazo.common.framework.R;

import it.sephiroth.android.library.widget.HListView;

import java.util.Iterator;
import java.util.List;
import java.util.Observable;

public abstract class AnnotationPanel extends RelativeLayout implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener, AnnotationView {

    /**
     * Fill colors for preset buttons 1 to 7, in order. Index 6 also seeds selectedColorButton
     * before any tool has been chosen.
     */
    private final static int[] presetColors = new int[] {
            0xff202020, // Dark
            0xff333366, // Dark Blue
            0xffff0000, // Red
            0xff0066de, // Blue
            0xffff9900, // Orange
            0xff00cc00, // Green
            0xffffff00 // Yellow

    };
    /**
     * The pen, highlight and arrow colors are static, so every panel instance in the process
     * shares the last colors picked. A value of 0 means nothing has been picked yet, and
     * activateSelectedTool then falls back to this instance's default color.
     */
    private static int penColor;

    private static int highlightColor;
    private static int arrowColor;

    /**
     * Wraps setChanged, which Observable keeps protected, so that a size change can reach the
     * registered color buttons as an Integer argument.
     */
    private static class ToolObservable extends Observable {

        public void notifyToolChanged(int size) {
            // Observable.notifyObservers does nothing unless the object is marked changed first,
            // so this call must come before it.
            setChanged();
            notifyObservers(Integer.valueOf(size));
        }
    }

    public void setTouchEnabled(boolean enabled) {}

    /**
     * Receives user actions. Every call site checks it for null, so the panel still works with no
     * listener set; nothing is forwarded in that case.
     */
    protected ActionPanelListener actionListener;

    protected View mainToolbar;
    private View primaryPanel;
    protected View secondaryPanel1;
    private View secondaryPanel2;
    private RadioGroup toolGroup;

    protected ImageView annotationIcon;
    protected CheckBox laserPointCheckBox;
    private View closeButton;
    protected DetailCallback detailCallback;
    private RadioButton indicatorButton;
    private RadioButton drawButton;
    private RadioButton lineButton;
    private RadioButton ovalButton;
    private RadioButton rectangleButton;
    private RadioButton eraserButton;
    private RadioButton textButton;
    private RadioButton highlightButton;
    private RadioButton pictureButton;
    private RadioButton arrowButton;
    private RadioButton selectToolButton;
    private RadioButton bubbleButton;
    private ImageView moreButton;
    private TextView pageTitleView;
    private ImageView selectedToolIcon;
    private ColorButton selectedColorButton;
    private ColorButton colorButton1;
    private ColorButton colorButton2;
    private ColorButton colorButton3;
    private ColorButton colorButton4;
    private ColorButton colorButton5;
    private ColorButton colorButton6;
    private ColorButton colorButton7;
    private RadioGroup colorGroup;
    private View titlePanel;
    private View undoRedoPanel;
    private ImageButton undoButton;
    private ImageButton redoButton;

    private boolean thumbnailsShown;
    /**
     * Set by onDetailShown and onDetailHidden. It gates each detailCallback.setDetailVisible call,
     * so the callback is only told about visibility while the detail view is shown.
     */
    private boolean detailShown;
    /**
     * True from the first activateSelectedTool until finishAnnotation. While it is true, a
     * non-forced refreshPanels leaves the panels as they are, and showMainPanels keeps secondary
     * panel 2 visible.
     */
    private boolean toolActive;
    private View thumbnailsPanel;
    private HListView thumbnailList;
    private ImageButton closeThumbnailsButton;
    /**
     * Built lazily by showStrokePopup and set back to null when an outside touch dismisses it. The
     * next opening then builds a new popup whose slider is bound to the tool checked at that time.
     */
    private PopupWindow strokePopup;

    private LinearLayout fontMenu;
    private ImageButton fontBoldButton1;
    private ImageButton fontBoldButton2;
    private ImageButton fontBoldButton3;
    private ImageButton fontBoldButton4;
    private ImageButton fontBoldButton5;
    private Button fontDoneButton;
    private View secondaryPanel3;

    /**
     * Filled by the setDefault* setters. The matching stored color and size fields fall back to
     * these values while they are still 0.
     */
    private int defaultPenColor;
    private int defaultPenSize;
    private int defaultHighlightColor;
    private int defaultHighlightSize;
    private int defaultArrowColor;
    private int defaultArrowSize;
    /**
     * Stroke sizes per instance, 1-based as shown on the slider label. A value of 0 means unset,
     * and the matching default applies.
     */
    private int penSize;
    private int highlightSize;
    private int arrowSize;

    private ScrollView annotationButtonsScroll;

    /**
     * The last filtered tool list. setToolFilter filters it again, and restoreToolButtons uses it
     * to decide which buttons to show.
     */
    private List<AnnotationTool> availableTools;

    /**
     * Bound to the looper of the thread that creates the panel. Message 1 is queued two seconds
     * after inflation. hideDelayed, hideMainPanels, onRecordClicked and resetDetailView remove it,
     * so the delayed refresh only runs if none of those ran first.
     */
    protected Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 1: delayed refresh of the panels
            if (msg.what == 1) {
                hideDelayed();
            }
        }
    };
    private Button doneButton;
    private TextView recordAlertText;
    private View closeRecordAlertButton;
    /**
     * Cleared when the user closes the record alert, which makes showMessage a no-op until
     * onDetailHidden sets it again.
     */
    private boolean messageEnabled = true;
    private View secondaryPanel4;

    /**
     * Set only when restoreToolButtons selects the picture button on its own. Any direct click on
     * a tool clears it.
     */
    private boolean pictureSelected;
    /**
     * Kept so that a call to setAnnotationMoreButtonVisibility made before inflation still applies
     * when onFinishInflate finds the button.
     */
    private boolean moreVisible = false;
    /**
     * Read only by setAnnotationEnabled, where it hides the laser pointer checkbox. onDetailShown
     * and onDetailHidden both reset it.
     */
    private boolean toolbarLocked;
    /**
     * When true, activateSelectedTool and finishAnnotation leave the title panel as
     * setTitlePanelVisible last set it.
     */
    private boolean titlePanelHidden = false;
    private AnnotationController annotationController;
    /**
     * Maps tool button view ids to annotation types. The tool entries are added even when a button
     * is missing from the layout. setShapeDrawTool uses it the other way round, from a type to a
     * button id.
     */
    public SparseArray<AnnotationType> toolTypes = new SparseArray<AnnotationType>();
    /**
     * Starts at -1, so no tool is filtered until setToolFilter is called.
     */
    private int toolFilter = -1;

    /**
     * Returns true if at least one child of the tool group is VISIBLE. restoreToolButtons and
     * updateToolButtons hide every button without an enabled tool, so false means no tool can
     * currently be picked.
     */
    private boolean hasVisibleTools() {
        if (null == toolGroup) {
            return false;
        }
        int childCount = toolGroup.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View toolButton = toolGroup.getChildAt(index);
            if (toolButton.getVisibility() == View.VISIBLE) {
                return true;
            }
        }

        return false;
    }

    public AnnotationPanel(Context context) {
        super(context);
        initController();
    }

    public AnnotationPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initController();
    }

    public AnnotationPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initController();
    }

    /**
     * Called from each constructor, before inflation finishes, so onFinishInflate has a controller
     * to attach this view to.
     */
    private void initController() {
        annotationController = new DefaultAnnotationController();
        annotationController.initialize(getContext());
    }

    /**
     * These are the tools that draw with a stroke color: draw, highlight, arrow, line, oval,
     * rectangle and indicator. Only these keep selectedColorButton visible after
     * activateSelectedTool.
     */
    private boolean isShapeToolChecked() {
        if (toolGroup == null) {
            return false;
        }

        int id = toolGroup.getCheckedRadioButtonId();
        return id == R.id.annotation_draw || id == R.id.annotation_highlight
                || id == R.id.annotation_arrow || id == R.id.annotation_line
                || id == R.id.annotation_oval || id == R.id.annotation_rectangle
                || id == R.id.annotation_indicator;
    }

    /**
     * Handles message 1 with a non-forced refresh. That refresh toggles the main panels unless a
     * tool is active or the tool list is showing. The removal then drops any copy of the message
     * still queued.
     */
    private void hideDelayed() {
        refreshPanels(false);
        messageHandler.removeMessages(1);
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Only the laser pointer checkbox is handled. The listener call is posted to a Handler, so
        // it runs on a later loop pass, after this check-change dispatch has returned.
        if (buttonView.getId() == R.id.page_detail_laser_point && actionListener != null) {
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    actionListener.onLaserPointerChecked(buttonView, isChecked);
                }
            });

        }
    }

    /**
     * Check changes of the tool group are ignored here. Tool selection is handled through onClick
     * on each button instead.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    /**
     * Dispatches on the clicked view's id. Every click, matched or not, then goes through
     * handleFontMenuClick, which only acts on the five font ids and the font Done id.
     */
    @Override
    public void onClick(final View v) {
        final int viewId = v.getId();
        if (viewId == R.id.page_annotation) {
            onToolbarAnnotationClicked();
        } else if (viewId == R.id.page_annotation_done) {
            // The listener hears about Done before finishAnnotation resets the panels and reports
            // onAnnotationFinished.
            if (actionListener != null) {
                actionListener.onDoneClicked(v);
            }
            finishAnnotation();
        } else if (viewId == R.id.page_detail_close) {
            onCloseClicked(v);
        } else if (viewId == R.id.page_record) {
            onRecordClicked(v);
        } else if (viewId == R.id.page_detail_selected_tool) {
            onSelectedToolClicked(v);
        } else if (viewId == R.id.annotation_highlight || viewId == R.id.annotation_bubble
                || viewId == R.id.annotation_picture || viewId == R.id.annotation_arrow
                || viewId == R.id.annotation_line || viewId == R.id.annotation_oval
                || viewId == R.id.annotation_rectangle || viewId == R.id.annotation_selecttool
                || viewId == R.id.annotation_eraser || viewId == R.id.annotation_text
                || viewId == R.id.annotation_draw || viewId == R.id.annotation_indicator) {
            // A direct click on a tool clears pictureSelected, which only restoreToolButtons sets.
            pictureSelected = false;
            onToolClicked(v);
        } else if (viewId == R.id.page_detail_selected_color) {
            // Tapping the current color swatch opens the color row together with the stroke popup.
            // Tapping one of the seven presets below picks that color.
            showStrokePopup(v);
        } else if (viewId == R.id.page_detail_color_1) {
            onColorSelected(v);
        } else if (viewId == R.id.page_detail_color_2) {
            onColorSelected(v);
        } else if (viewId == R.id.page_detail_color_3) {
            onColorSelected(v);
        } else if (viewId == R.id.page_detail_color_4) {
            onColorSelected(v);
        } else if (viewId == R.id.page_detail_color_5) {
            onColorSelected(v);
        } else if (viewId == R.id.page_detail_color_6) {
            onColorSelected(v);
        } else if (viewId == R.id.page_detail_color_7) {
            onColorSelected(v);
        } else if (viewId == R.id.txt_page_title) {
            onPageTitleClicked(v);
        } else if (viewId == R.id.page_detail_undo) {
            onUndoClicked(v);
        } else if (viewId == R.id.page_detail_redo) {
            onRedoClicked(v);
        } else if (viewId == R.id.annotation_more) {
            onMoreClicked(v);
        } else if (viewId == R.id.btn_close_record_alert) {
            hideMessage();
        } else if (viewId == R.id.btn_close_thumbnails) {
            hideThumbnails();
        }

        handleFontMenuClick(v);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaches the color buttons from the observable. The controller field then becomes null,
        // so refreshActiveTools must not be called after detach.
        annotationObservable.deleteObservers();

        if (annotationController != null) {
            annotationController.detachView();
            annotationController.cleanup();
            annotationController = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        // Most lookups below are null-checked, so a layout may leave those views out.
        // annotationIcon is required, and so is redoButton whenever undoButton is present. The
        // controller is attached last, so a tool list only arrives once every button is bound.
        super.onFinishInflate();

        primaryPanel = findViewById(R.id.MX_PageDetail_Primary);
        secondaryPanel1 = findViewById(R.id.MX_PageDetail_Secondary1);
        secondaryPanel2 = findViewById(R.id.MX_PageDetail_Secondary2);
        // Secondary panels 2 to 4 start hidden. Panel 2 shows while a tool is active, and panel 4
        // holds the record alert.
        if (secondaryPanel2 != null) {
            secondaryPanel2.setVisibility(View.GONE);
        }

        secondaryPanel3 = findViewById(R.id.MX_PageDetail_Secondary3);
        if (secondaryPanel3 != null) {
            secondaryPanel3.setVisibility(View.GONE);
        }

        secondaryPanel4 = findViewById(R.id.MX_PageDetail_Secondary4);
        if (secondaryPanel4 != null) {
            secondaryPanel4.setVisibility(View.GONE);
        }

        fontMenu = (LinearLayout) findViewById(R.id.ll_text_font_menu);
        bindFontMenu();

        closeThumbnailsButton = (ImageButton) findViewById(R.id.btn_close_thumbnails);
        if (closeThumbnailsButton != null) {
            closeThumbnailsButton.setOnClickListener(this);
        }

        thumbnailsPanel = findViewById(R.id.page_detail_thumbnails);
        if (thumbnailsPanel != null) {
            thumbnailsPanel.setVisibility(View.GONE);
        }
        thumbnailList = (HListView) findViewById(R.id.list_page_thumbnails);
        if (thumbnailList != null) {
            // Single choice, so at most one page thumbnail is marked as selected at a time.
            thumbnailList.setChoiceMode(HListView.CHOICE_MODE_SINGLE);
        }
        mainToolbar = findViewById(R.id.page_detail_main_toolbar);
        if (mainToolbar != null) {
            // Only shows the toolbar. If a subclass disables it, the toolbar keeps the visibility
            // the layout gave it.
            if (isMainToolbarEnabled()) {
                mainToolbar.setVisibility(View.VISIBLE);
            }
        }

        annotationIcon = (ImageView) findViewById(R.id.page_annotation);
        annotationIcon.setVisibility(View.VISIBLE);
        annotationIcon.setOnClickListener(this);
        laserPointCheckBox = (CheckBox) findViewById(R.id.page_detail_laser_point);
        if (laserPointCheckBox != null) {
            // The laser pointer is mapped only when its checkbox exists. The tool buttons below
            // are mapped even when their view is missing.
            toolTypes.put(R.id.page_detail_laser_point, AnnotationType.LaserPointer);
            laserPointCheckBox.setOnCheckedChangeListener(this);
        }

        doneButton = (Button) findViewById(R.id.page_annotation_done);
        if (doneButton != null) {
            doneButton.setOnClickListener(this);
        }

        closeButton = findViewById(R.id.page_detail_close);
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }

        toolGroup = (RadioGroup) findViewById(R.id.annotation_button_group);
        if (toolGroup != null) {
            toolGroup.setOnCheckedChangeListener(this);
        }

        annotationButtonsScroll = (ScrollView) findViewById(R.id.annotation_buttons);
        if (annotationButtonsScroll != null) {
            annotationButtonsScroll.setVisibility(View.GONE);
        }

        colorGroup = (RadioGroup) findViewById(R.id.color_button_group);
        if (colorGroup != null) {
            colorGroup.setVisibility(View.GONE);
        }

        // Each tool button gets its type mapping and this panel as its click listener. The
        // RadioGroup keeps the checked state, and the side effects of a selection run in
        // onToolClicked.
        indicatorButton = (RadioButton) findViewById(R.id.annotation_indicator);
        toolTypes.put(R.id.annotation_indicator, AnnotationType.UserPointer);
        if (indicatorButton != null) {
            indicatorButton.setOnClickListener(this);
        }

        drawButton = (RadioButton) findViewById(R.id.annotation_draw);
        toolTypes.put(R.id.annotation_draw, AnnotationType.Points);
        if (drawButton != null) {
            drawButton.setOnClickListener(this);
        }

        highlightButton = (RadioButton) findViewById(R.id.annotation_highlight);
        toolTypes.put(R.id.annotation_highlight, AnnotationType.Highlight);
        if (highlightButton != null) {
            highlightButton.setOnClickListener(this);
        }

        bubbleButton = (RadioButton) findViewById(R.id.annotation_bubble);
        toolTypes.put(R.id.annotation_bubble, AnnotationType.AudioBubble);
        if (bubbleButton != null) {
            bubbleButton.setOnClickListener(this);
        }

        pictureButton = (RadioButton) findViewById(R.id.annotation_picture);
        toolTypes.put(R.id.annotation_picture, AnnotationType.Image);
        if (pictureButton != null) {
            pictureButton.setOnClickListener(this);
        }

        arrowButton = (RadioButton) findViewById(R.id.annotation_arrow);
        toolTypes.put(R.id.annotation_arrow, AnnotationType.ArrowLine);
        if (arrowButton != null) {
            arrowButton.setOnClickListener(this);
        }

        selectToolButton = (RadioButton) findViewById(R.id.annotation_selecttool);
        toolTypes.put(R.id.annotation_selecttool, AnnotationType.Select);
        if (selectToolButton != null) {
            selectToolButton.setOnClickListener(this);
        }

        eraserButton = (RadioButton) findViewById(R.id.annotation_eraser);
        toolTypes.put(R.id.annotation_eraser, AnnotationType.Eraser);
        if (eraserButton != null) {
            eraserButton.setOnClickListener(this);
        }

        textButton = (RadioButton) findViewById(R.id.annotation_text);
        toolTypes.put(R.id.annotation_text, AnnotationType.Text);
        if (textButton != null) {
            textButton.setOnClickListener(this);
        }

        lineButton = (RadioButton) findViewById(R.id.annotation_line);
        toolTypes.put(R.id.annotation_line, AnnotationType.Line);
        if (lineButton != null) {
            lineButton.setOnClickListener(this);
        }

        ovalButton = (RadioButton) findViewById(R.id.annotation_oval);
        toolTypes.put(R.id.annotation_oval, AnnotationType.Ellipse);
        if (ovalButton != null) {
            ovalButton.setOnClickListener(this);
        }

        rectangleButton = (RadioButton) findViewById(R.id.annotation_rectangle);
        toolTypes.put(R.id.annotation_rectangle, AnnotationType.Rect);
        if (rectangleButton != null) {
            rectangleButton.setOnClickListener(this);
        }

        moreButton = (ImageView) findViewById(R.id.annotation_more);
        if (moreButton != null) {
            moreButton.setOnClickListener(this);
            // Applies the visibility stored by an earlier setAnnotationMoreButtonVisibility call.
            // The button's labelled parent is hidden or shown along with it.
            setVisibilityWithWord(moreButton, moreVisible ? View.VISIBLE : View.GONE);
        }

        pageTitleView = (TextView) findViewById(R.id.txt_page_title);
        if (pageTitleView != null) {
            pageTitleView.setOnClickListener(this);
        }

        selectedToolIcon = (ImageView) findViewById(R.id.page_detail_selected_tool);
        if (selectedToolIcon != null) {
            // The selected tool icon stays hidden until a tool is activated.
            setVisibilityWithWord(selectedToolIcon, View.GONE);
            selectedToolIcon.setOnClickListener(this);
        }

        selectedColorButton = (ColorButton) findViewById(R.id.page_detail_selected_color);
        if (selectedColorButton != null) {
            // Seeded with the last preset and hidden until a tool is active. It receives stroke
            // size changes just like the preset buttons do.
            selectedColorButton.setFilledColor(presetColors[6]);
            selectedColorButton.setVisibility(View.GONE);
            selectedColorButton.setOnClickListener(this);
            annotationObservable.addObserver(selectedColorButton);
        }

        titlePanel = findViewById(R.id.page_title_panel);
        if (titlePanel != null) {
            titlePanel.setBackgroundColor(ThemeManager.getInstance().getTitleColor());
        }

        undoRedoPanel = findViewById(R.id.undo_redo_panel);
        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.GONE);
        }

        undoButton = (ImageButton) findViewById(R.id.page_detail_undo);
        if (undoButton != null) {
            undoButton.setOnClickListener(this);
            // Undo and redo stay disabled until setUndoEnabled and setRedoEnabled turn them on.
            // redoButton is only looked up when undoButton exists.
            undoButton.setEnabled(false);
            redoButton = (ImageButton) findViewById(R.id.page_detail_redo);
            redoButton.setOnClickListener(this);
            redoButton.setEnabled(false);
        }

        // Buttons 1 to 7 take presetColors[0] to [6]. Each is registered with annotationObservable
        // and is notified with the new size whenever a stroke size setter runs.
        colorButton1 = (ColorButton) findViewById(R.id.page_detail_color_1);
        if (colorButton1 != null) {
            colorButton1.setOnClickListener(this);
            colorButton1.setFilledColor(presetColors[0]);
            annotationObservable.addObserver(colorButton1);
        }

        colorButton2 = (ColorButton) findViewById(R.id.page_detail_color_2);
        if (colorButton2 != null) {
            colorButton2.setOnClickListener(this);
            colorButton2.setFilledColor(presetColors[1]);
            annotationObservable.addObserver(colorButton2);
        }

        colorButton3 = (ColorButton) findViewById(R.id.page_detail_color_3);
        if (colorButton3 != null) {
            colorButton3.setOnClickListener(this);
            colorButton3.setFilledColor(presetColors[2]);
            annotationObservable.addObserver(colorButton3);
        }

        colorButton4 = (ColorButton) findViewById(R.id.page_detail_color_4);
        if (colorButton4 != null) {
            colorButton4.setOnClickListener(this);
            colorButton4.setFilledColor(presetColors[3]);
            annotationObservable.addObserver(colorButton4);
        }

        colorButton5 = (ColorButton) findViewById(R.id.page_detail_color_5);
        if (colorButton5 != null) {
            colorButton5.setOnClickListener(this);
            colorButton5.setFilledColor(presetColors[4]);
            annotationObservable.addObserver(colorButton5);
        }

        colorButton6 = (ColorButton) findViewById(R.id.page_detail_color_6);
        if (colorButton6 != null) {
            colorButton6.setOnClickListener(this);
            colorButton6.setFilledColor(presetColors[5]);
            annotationObservable.addObserver(colorButton6);
        }

        colorButton7 = (ColorButton) findViewById(R.id.page_detail_color_7);
        if (colorButton7 != null) {
            colorButton7.setOnClickListener(this);
            colorButton7.setFilledColor(presetColors[6]);
            annotationObservable.addObserver(colorButton7);
        }

        recordAlertText = (TextView) findViewById(R.id.txt_record_alert);
        closeRecordAlertButton = findViewById(R.id.btn_close_record_alert);
        if (closeRecordAlertButton != null) {
            closeRecordAlertButton.setOnClickListener(this);
        }

        // Queues message 1 for 2000 ms after inflation. It is skipped when a subclass turns off
        // the hint or the thumbnails are shown.
        if (shouldShowHint() && !thumbnailsShown) {
            messageHandler.sendEmptyMessageDelayed(1, 2000);
        }

        if (annotationController != null) {
            annotationController.attachView(this);
        }
    }

    /**
     * Hides the font menu and makes this panel the click listener of its five font buttons and its
     * Done button. Without a font menu in the layout it returns early and leaves those fields
     * null.
     */
    private void bindFontMenu() {
        if (fontMenu == null) {
            return;
        }
        fontMenu.setVisibility(View.GONE);

        fontBoldButton1 = (ImageButton) findViewById(R.id.btn_font_1);
        if (fontBoldButton1 != null) {
            fontBoldButton1.setOnClickListener(this);
        }

        fontBoldButton2 = (ImageButton) findViewById(R.id.btn_font_2);
        if (fontBoldButton2 != null) {
            fontBoldButton2.setOnClickListener(this);
        }

        fontBoldButton3 = (ImageButton) findViewById(R.id.btn_font_3);
        if (fontBoldButton3 != null) {
            fontBoldButton3.setOnClickListener(this);
        }

        fontBoldButton4 = (ImageButton) findViewById(R.id.btn_font_4);
        if (fontBoldButton4 != null) {
            fontBoldButton4.setOnClickListener(this);
        }

        fontBoldButton5 = (ImageButton) findViewById(R.id.btn_font_5);
        if (fontBoldButton5 != null) {
            fontBoldButton5.setOnClickListener(this);
        }

        fontDoneButton = (Button) findViewById(R.id.btn_font_done);
        if (fontDoneButton != null) {
            fontDoneButton.setOnClickListener(this);
        }
    }

    public void onDetailShown() {
        detailShown = true;
        toolbarLocked = false;
    }

    /**
     * Besides clearing the flags, this hides the record alert and re-enables showMessage after the
     * user had closed it.
     */
    public void onDetailHidden() {
        detailShown = false;
        toolbarLocked = false;
        if (secondaryPanel4 != null) {
            secondaryPanel4.setVisibility(View.GONE);
        }
        messageEnabled = true;
    }

    /**
     * Swaps the main toolbar for the scrolling tool list and hides the color row. The listener and
     * secondary panels are only touched when the list was not already visible, so repeated calls
     * don't notify again.
     */
    private void showAnnotationButtons() {
        if (mainToolbar != null) {
            mainToolbar.setVisibility(View.GONE);
            onToolbarHidden();
        }
        if (annotationButtonsScroll != null && annotationButtonsScroll.getVisibility() != View.VISIBLE) {
            annotationButtonsScroll.setVisibility(View.VISIBLE);
            // The scroll is posted so that it runs on a later pass, after the ScrollView has just
            // been made visible. FOCUS_DOWN scrolls to the bottom of the list.
            annotationButtonsScroll.post(new Runnable() {

                @Override
                public void run() {
                    annotationButtonsScroll.fullScroll(FOCUS_DOWN);
                }
            });
            if (actionListener != null) {
                actionListener.setAnnotationButtonsVisible(true);
            }
            if (secondaryPanel1 != null) {
                secondaryPanel1.setVisibility(View.GONE);
            }
            if (secondaryPanel2 != null) {
                secondaryPanel2.setVisibility(View.GONE);
            }
            if (secondaryPanel3 != null) {
                secondaryPanel3.setVisibility(View.GONE);
            }
        }

        if (colorGroup != null) {
            colorGroup.setVisibility(View.GONE);
        }
    }

    /**
     * The reverse of showAnnotationButtons. The list is hidden and the listener told only if the
     * list was not already GONE, and the detail callback is told the detail view is hidden.
     */
    private void showMainToolbar() {
        if (mainToolbar != null) {
            if (isMainToolbarEnabled()) {
                mainToolbar.setVisibility(View.VISIBLE);
                onToolbarHidden();
            }
        }
        if (annotationButtonsScroll != null && annotationButtonsScroll.getVisibility() != View.GONE) {
            annotationButtonsScroll.setVisibility(View.GONE);
            if (actionListener != null) {
                actionListener.setAnnotationButtonsVisible(false);
            }
        }

        if (colorGroup != null) {
            colorGroup.setVisibility(View.GONE);
        }

        if (detailCallback != null && detailShown) {
            detailCallback.setDetailVisible(false);
        }
    }

    private static boolean isHighlightDrawable(int drawableId) {
        return drawableId == R.drawable.annotation_highlight;
    }

    /**
     * Pen, line, oval and rectangle share the pen color and size. The indicator drawable matches
     * none of the three kinds, so it gets no stored color and no slider size.
     */
    private static boolean isPenDrawable(int drawableId) {
        return drawableId == R.drawable.annotation_pen || drawableId == R.drawable.annotation_line
                || drawableId == R.drawable.annotation_oval
                || drawableId == R.drawable.annotation_rect;
    }

    /**
     * Maps the checked tool button to its icon drawable. The result is 0 when there is no tool
     * group, no visible tool or an unrecognised check, and callers treat 0 as no tool selected.
     * The same drawable ids serve as the tool kind that isPenDrawable and the other checks test;
     * for example, the oval button gives the oval drawable, which counts as a pen.
     */
    private int getSelectedToolResId() {
        int resId;
        if (toolGroup != null) {
            if (!hasVisibleTools()) {
                resId = 0;
            } else {
                int checkedId = toolGroup.getCheckedRadioButtonId();
                if (checkedId == R.id.annotation_highlight) {
                    resId = R.drawable.annotation_highlight;
                } else if (checkedId == R.id.annotation_picture) {
                    resId = R.drawable.annotation_image;
                } else if (checkedId == R.id.annotation_arrow) {
                    resId = R.drawable.annotation_arrow;
                } else if (checkedId == R.id.annotation_selecttool) {
                    resId = R.drawable.annotation_selecttool;
                } else if (checkedId == R.id.annotation_eraser) {
                    resId = R.drawable.annotation_eraser;
                } else if (checkedId == R.id.annotation_text) {
                    resId = R.drawable.annotation_text;
                } else if (checkedId == R.id.annotation_bubble) {
                    resId = R.drawable.annotation_text_speech_bubble;
                } else if (checkedId == R.id.annotation_line) {
                    resId = R.drawable.annotation_line;
                } else if (checkedId == R.id.annotation_oval) {
                    resId = R.drawable.annotation_oval;
                } else if (checkedId == R.id.annotation_rectangle) {
                    resId = R.drawable.annotation_rect;
                } else if (checkedId == R.id.annotation_draw) {
                    resId = R.drawable.annotation_pen;
                } else if (checkedId == R.id.annotation_indicator) {
                    resId = R.drawable.annotation_ds_indicator;
                } else {
                    resId = 0;
                }
            }
        } else {
            resId = 0;
        }
        return resId;
    }

    /**
     * Hides the toolbar, the thumbnails and panels 1 to 3, and cancels the pending hint. The
     * detail callback is told the detail view is visible, the opposite of what showMainPanels
     * tells it.
     */
    protected void hideMainPanels() {
        messageHandler.removeMessages(1);
        if (mainToolbar != null) {
            mainToolbar.setVisibility(View.GONE);
            onToolbarHidden();
        }
        if (thumbnailsPanel != null && thumbnailsShown) {
            thumbnailsPanel.setVisibility(View.GONE);
        }
        if (primaryPanel != null) {
            primaryPanel.setVisibility(View.GONE);
        }
        if (secondaryPanel1 != null) {
            secondaryPanel1.setVisibility(View.GONE);
        }
        if (secondaryPanel2 != null) {
            secondaryPanel2.setVisibility(View.GONE);
        }
        if (secondaryPanel3 != null) {
            secondaryPanel3.setVisibility(View.GONE);
        }
        if (detailCallback != null && detailShown) {
            detailCallback.setDetailVisible(true);
        }
    }

    /**
     * Shows the color row with the stroke popup beside it. The popup is built only when
     * strokePopup is null. Its slider listener captures the tool checked at build time, and it
     * stays bound to that tool until an outside touch sets strokePopup back to null.
     */
    private void showStrokePopup(final View anchor) {
        if (actionListener != null) {
            actionListener.onSelectedColorClicked(anchor);
        }

        setDetailsVisible(true);

        // Looks for the preset in the color row whose fill matches the tapped swatch and moves it
        // to the end of the row. If none matches, the loop ends with index equal to count and
        // nothing moves. colorGroup is used here without a null check, so the layout must include
        // the color row.
        if (anchor instanceof ColorButton) {
            ColorButton button = (ColorButton) anchor;
            int color = button.getFilledColor();
            int index = -1;
            View child = null;
            int count = colorGroup.getChildCount();
            for (index = 0; index < count; ++index) {
                child = colorGroup.getChildAt(index);
                if (color == ((ColorButton) child).getFilledColor()) {
                    break;
                }
            }
            if (index >= 0 && index < colorGroup.getChildCount() && child != null) {
                moveViewToEnd(colorGroup, child);
            }
        }

        if (strokePopup == null) {
            View contentView = View.inflate(getContext(), R.layout.page_detail_set_stroke_size,
                    null);
            final TextView strokeValueView = (TextView) contentView.findViewById(R.id.stroke_value);
            final int toolResId = getSelectedToolResId();
            SeekBar strokeSize = (SeekBar) contentView.findViewById(R.id.seek_stroke_size);
            strokeSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Slider progress is 0-based and sizes are 1-based. For example, progress 4
                    // with the pen checked stores pen size 5, sets the label to "5" and reports 5
                    // to the listener.
                    if (isPenDrawable(toolResId)) {
                        setPenSize(progress + 1);
                    } else if (isHighlightDrawable(toolResId)) {
                        setHighlightSize(progress + 1);
                    } else if (isArrowDrawable(toolResId)) {
                        setArrowSize(progress + 1);
                    }
                    strokeValueView.setText(String.valueOf(progress + 1));
                    if (actionListener != null) {
                        actionListener.onToolStrokeChanged(toolResId, progress + 1);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // currSize stays null for tools outside the pen, highlight and arrow kinds, so the
            // slider keeps its layout default. Example: a pen with penSize 0 and defaultPenSize 3
            // starts at progress 2 with label 3.
            Integer currSize = null;

            if (isPenDrawable(toolResId)) {
                currSize = penSize == 0 ? defaultPenSize : penSize;
            } else if (isHighlightDrawable(toolResId)) {
                currSize = highlightSize == 0 ? defaultHighlightSize : highlightSize;
            } else if (isArrowDrawable(toolResId)) {
                currSize = arrowSize == 0 ? defaultArrowSize : arrowSize;
            }

            if (currSize != null) {
                strokeSize.setProgress(currSize - 1);
                strokeValueView.setText(String.valueOf(currSize));
            }

            strokePopup = createStrokePopup(contentView, new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    final int action = ev.getAction();
                    // A touch outside the popup dismisses it and clears the field, so the next
                    // opening builds a new popup for whichever tool is checked then.
                    if (action == MotionEvent.ACTION_OUTSIDE) {
                        if (strokePopup != null) {
                            strokePopup.dismiss();
                            strokePopup = null;
                        }
                    }
                    // Returning false leaves the touch unconsumed, so the popup still handles it
                    // as usual.
                    return false;
                }
            });

            strokePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // After dismissal, a later loop pass brings back panel 3, hides the color row
                    // and notifies the listener.
                    messageHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (secondaryPanel3 != null) {
                                secondaryPanel3.setVisibility(View.VISIBLE);
                            }
                            setDetailsVisible(false);
                            if (actionListener != null) {
                                actionListener.onStrokePopupDismissed();
                            }
                        }
                    });
                }
            });

        }

        // Posted so it runs after the visibility changes above. The popup sits one anchor width
        // plus the margin to the right of the color row's left edge, centred vertically on the
        // anchor. Example: a row at x 0, an anchor 48 wide and a margin of 8 give x1 = 56; an
        // anchor top of 300, height 48 and slider height 40 give y1 = 300 + 24 - 20 = 304.
        messageHandler.post(new Runnable() {

            @Override
            public void run() {
                int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                int[] containerLocation = new int[2];
                colorGroup.getLocationOnScreen(containerLocation);
                final int strokeSlideHeight = getResources().getDimensionPixelSize(
                        R.dimen.page_detail_stroke_slider_height);
                final int margin = getResources().getDimensionPixelSize(
                        R.dimen.page_detail_button_margin);

                final int x1 = containerLocation[0] + anchor.getWidth() + margin;
                final int y1 = location[1] + anchor.getHeight() / 2 - strokeSlideHeight / 2;
                strokePopup.showAtLocation(anchor, Gravity.NO_GRAVITY, x1, y1);
                if (secondaryPanel3 != null) {
                    secondaryPanel3.setVisibility(View.GONE);
                }
            }
        });
    }

    private boolean isArrowDrawable(int drawableId) {
        return drawableId == R.drawable.annotation_arrow;
    }

    private void onCloseClicked(View v) {

        if (actionListener != null) {
            actionListener.onCloseClicked(v);
        }

    }

    private void onMoreClicked(View v) {

        if (actionListener != null) {
            actionListener.onMoreClicked(v);
        }

    }

    private void onPageTitleClicked(View v) {
        if (actionListener != null) {
            actionListener.onPageTitleClicked(v);
        }
    }

    private void onRecordClicked(View v) {
        // Recording cancels the pending hint (message 1) before the listener is told.
        messageHandler.removeMessages(1);
        if (actionListener != null) {
            actionListener.onRecordClicked(v);
        }
    }

    /**
     * The font buttons pick the entries of R.array.fontsList in order; Done closes the menu.
     */
    private void handleFontMenuClick(View v) {
        final int id = v.getId();
        final int[] fontIds = {R.id.btn_font_1, R.id.btn_font_2, R.id.btn_font_3, R.id.btn_font_4,
                R.id.btn_font_5};
        for (int index = 0; index < fontIds.length; index++) {
            if (id == fontIds[index] && actionListener != null) {
                // The string array is read from resources on each font click. Index i of fontIds
                // picks entry i, so the array needs at least five entries.
                actionListener.onFontSelected(getResources().getStringArray(R.array.fontsList)[index]);
            }
        }
        if (id == R.id.btn_font_done && fontMenu != null) {
            fontMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the color row, moves the picked swatch to its end, stores the color in the static
     * field for the current tool kind and copies it onto selectedColorButton. Example: with the
     * highlight tool checked, picking button 5 stores presetColors[4] in highlightColor. Only the
     * seven preset ids reach here, and onFinishInflate loads each of them as a ColorButton, so the
     * cast holds.
     */
    private void onColorSelected(View v) {
        if (colorGroup != null) {
            colorGroup.setVisibility(View.GONE);
        }
        if (secondaryPanel1 != null) {
            secondaryPanel1.setVisibility(View.VISIBLE);
        }

        if (null != colorGroup) {
            moveViewToEnd(colorGroup, v);
        }
        ColorButton colorButton = (ColorButton) v;
        int color = colorButton.getFilledColor();
        int selectedToolResId = getSelectedToolResId();
        if (isPenDrawable(selectedToolResId)) {
            setPenColor(color);
        } else if (isHighlightDrawable(selectedToolResId)) {
            setHighlightColor(color);
        } else if (isArrowDrawable(selectedToolResId)) {
            arrowColor = color;
        }
        if (selectedColorButton != null) {
            selectedColorButton.setVisibility(View.VISIBLE);
            selectedColorButton.setFilledColor(color);
            if (v instanceof ColorButton) {
                // The swatch takes over the stroke size of the picked preset as well as its color.
                selectedColorButton.setStrokeSize(colorButton.getStrokeSize());
            }
            selectedColorButton.invalidate();
        }

        if (actionListener != null) {
            actionListener.onColorChanged(color);
        }
    }

    /**
     * Stores the size and pushes it to every registered color button.
     */
    private void setArrowSize(int arrowSize2) {
        this.arrowSize = arrowSize2;
        annotationObservable.notifyToolChanged(arrowSize2);
    }

    private void onRedoClicked(View v) {
        if (actionListener != null) {
            actionListener.onRedoClicked(v);
        }
    }

    private void onToolClicked(View v) {
        // Keeping the last used tool at the end of the group matters because restoreToolButtons
        // picks the last visible button. A later restore therefore returns to this tool if it is
        // still enabled.
        moveViewToEnd(toolGroup, v);

        if (actionListener != null) {
            actionListener.onToolSelected(v.getId());
        }

        activateSelectedTool();
    }

    /**
     * Appends v as the last child unless it is already last. removeView followed by addView moves
     * the same view object, so its id and listeners stay in place.
     */
    private void moveViewToEnd(RadioGroup group, View v) {
        int childCount = group.getChildCount();
        int index = group.indexOfChild(v);
        if (v != null && index != childCount - 1) {
            group.removeView(v);
            group.addView(v);
        }
    }

    /**
     * Does nothing when no tool is selected (drawable 0). The first activation sets toolActive,
     * shows Done, hides the title and unchecks the laser pointer. Every call then shows the tool
     * panels and undo/redo, shows the tool icon, and loads the swatch with the tool's stored or
     * default color and size. doneButton must exist in the layout.
     */
    public void activateSelectedTool() {
        int toolResId = getSelectedToolResId();
        if (toolResId == 0) {
            return;
        }

        if (!toolActive) {
            toolActive = true;
            doneButton.setVisibility(View.VISIBLE);

            if (titlePanel != null && !titlePanelHidden) {
                titlePanel.setVisibility(View.GONE);
            }
            if (laserPointCheckBox != null) {
                laserPointCheckBox.setChecked(false);
            }
        }

        if (mainToolbar != null) {
            mainToolbar.setVisibility(View.GONE);
            onToolbarHidden();
        }
        if (annotationButtonsScroll != null && annotationButtonsScroll.getVisibility() != View.GONE) {
            annotationButtonsScroll.setVisibility(View.GONE);
            if (actionListener != null) {
                actionListener.setAnnotationButtonsVisible(false);
            }
        }
        if (colorGroup != null) {
            colorGroup.setVisibility(View.GONE);
        }
        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.VISIBLE);
        }
        if (detailCallback != null && detailShown) {
            detailCallback.setDetailVisible(true);
        }
        if (primaryPanel != null) {
            primaryPanel.setVisibility(View.VISIBLE);
        }
        if (secondaryPanel1 != null) {
            secondaryPanel1.setVisibility(View.VISIBLE);
        }
        if (secondaryPanel2 != null) {
            secondaryPanel2.setVisibility(View.VISIBLE);
        }

        if (secondaryPanel3 != null) {
            secondaryPanel3.setVisibility(View.VISIBLE);
        }

        if (selectedToolIcon != null) {
            setVisibilityWithWord(selectedToolIcon, View.VISIBLE);
            selectedToolIcon.setImageResource(toolResId);
        }

        // Pen, line, oval and rectangle use the pen values. For example, penColor 0 with a default
        // pen color set shows that default. For tools outside the three kinds, the swatch keeps
        // its previous color and size.
        if (selectedColorButton != null) {
            if (isPenDrawable(toolResId)) {
                if (penColor == 0) {
                    selectedColorButton.setFilledColor(defaultPenColor);
                } else {
                    selectedColorButton.setFilledColor(penColor);
                }

                if (penSize == 0) {
                    selectedColorButton.setStrokeSize(defaultPenSize);
                } else {
                    selectedColorButton.setStrokeSize(penSize);
                }
            } else if (isHighlightDrawable(toolResId)) {
                if (highlightColor == 0) {
                    selectedColorButton.setFilledColor(defaultHighlightColor);
                } else {
                    selectedColorButton.setFilledColor(highlightColor);
                }

                if (highlightSize == 0) {
                    selectedColorButton.setStrokeSize(defaultHighlightSize);
                } else {
                    selectedColorButton.setStrokeSize(highlightSize);
                }
            } else if (isArrowDrawable(toolResId)) {
                if (arrowColor == 0) {
                    selectedColorButton.setFilledColor(defaultArrowColor);
                } else {
                    selectedColorButton.setFilledColor(arrowColor);
                }

                if (arrowSize == 0) {
                    selectedColorButton.setStrokeSize(defaultArrowSize);
                } else {
                    selectedColorButton.setStrokeSize(arrowSize);
                }
            }

            // The swatch is hidden for tools without a stroke color, such as eraser, text,
            // picture, bubble and select. The listener still receives its current color and size
            // either way.
            selectedColorButton.setVisibility(isShapeToolChecked() ? View.VISIBLE : View.GONE);
            if (actionListener != null) {
                actionListener.onColorChanged(selectedColorButton.getFilledColor());
                actionListener.onToolStrokeChanged(toolResId, selectedColorButton.getStrokeSize());
            }
        }
        if (detailCallback != null && detailShown) {
            detailCallback.setDetailVisible(true);
        }

    }

    private void setPenColor(int penColor) {
        this.penColor = penColor;
    }

    /**
     * Notifies the observers of the new size, unlike setPenColor, which notifies nobody.
     */
    private void setPenSize(int penSize2) {
        this.penSize = penSize2;
        annotationObservable.notifyToolChanged(penSize2);
    }

    private void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    private void setHighlightSize(int highlightSize2) {
        this.highlightSize = highlightSize2;
        annotationObservable.notifyToolChanged(highlightSize2);
    }

    /**
     * Binds each tool's numeric id to its button: 0 draw, 1 text, 2 rectangle, 3 arrow, 4 eraser,
     * 5 highlight, 6 bubble, 7 picture, 8 oval, 9 line, 10 select, 11 indicator. Any other id gets
     * -1.
     */
    private void setViewIdForTools(List<AnnotationTool> tools) {
        if (tools != null) {
            for (AnnotationTool tool : tools) {
                switch (tool.getId()) {
                    case 0:
                        tool.setViewId(R.id.annotation_draw);
                        break;
                    case 1:
                        tool.setViewId(R.id.annotation_text);
                        break;
                    case 2:
                        tool.setViewId(R.id.annotation_rectangle);
                        break;
                    case 3:
                        tool.setViewId(R.id.annotation_arrow);
                        break;
                    case 4:
                        tool.setViewId(R.id.annotation_eraser);
                        break;
                    case 5:
                        tool.setViewId(R.id.annotation_highlight);
                        break;
                    case 6:
                        tool.setViewId(R.id.annotation_bubble);
                        break;
                    case 7:
                        tool.setViewId(R.id.annotation_picture);
                        break;
                    case 8:
                        tool.setViewId(R.id.annotation_oval);
                        break;
                    case 9:
                        tool.setViewId(R.id.annotation_line);
                        break;
                    case 10:
                        tool.setViewId(R.id.annotation_selecttool);
                        break;
                    case 11:
                        tool.setViewId(R.id.annotation_indicator);
                        break;
                    default:
                        tool.setViewId(-1);
                        break;
                }
            }
        }
    }

    private void onUndoClicked(View v) {
        if (actionListener != null) {
            actionListener.onUndoClicked(v);
        }
    }

    /**
     * Toggles between the active tool and the tool list. With the list showing it activates the
     * checked tool again. Otherwise it clears the tool icon and swatch and shows the list.
     * annotationButtonsScroll must exist in the layout.
     */
    private void onSelectedToolClicked(View v) {
        final int visibility = annotationButtonsScroll.getVisibility();

        if (visibility == View.VISIBLE) {
            activateSelectedTool();
        } else {
            if (secondaryPanel1 != null) {
                secondaryPanel1.setVisibility(View.GONE);
            }
            if (secondaryPanel2 != null) {
                secondaryPanel2.setVisibility(View.GONE);
            }
            if (actionListener != null) {
                actionListener.onSelectedToolClicked(v);
            }
            if (selectedToolIcon != null) {
                setVisibilityWithWord(selectedToolIcon, View.GONE);
                selectedToolIcon.setImageResource(0);
            }
            if (selectedColorButton != null) {
                selectedColorButton.setVisibility(View.GONE);
            }
            showAnnotationButtons();
        }
    }

    protected void onToolbarAnnotationClicked() {
        // Passing 0 checks no button explicitly. With no tool active, selectTool then lets
        // restoreToolButtons pick one.
        selectToolDefault(0);
    }

    public void selectToolDefault(int toolResId) {
        selectTool(toolResId, true);
    }

    @Override
    public void showError(String msg) {
    }

    @Override
    public void showProgress() {
    }

    public HListView getPageThumbListView() {
        return thumbnailList;
    }

    void hideEditButton() {
        if (annotationIcon != null) {
            annotationIcon.setVisibility(View.GONE);
        }
    }

    public boolean isDetailShown() {
        return detailShown;
    }

    public boolean isToolActive() {
        return toolActive;
    }

    public boolean isPictureSelected() {
        return pictureSelected;
    }

    public boolean isToolbarLocked() {
        return toolbarLocked;
    }

    /**
     * The main toolbar only comes back if it is enabled, the thumbnails are hidden and
     * AnnotationManager is not read-only. Panel 2 follows toolActive, panel 1 follows the
     * isSecondaryHidden hook, and the detail callback is told the detail view is hidden.
     */
    protected void showMainPanels() {
        if (mainToolbar != null) {
            if (isMainToolbarEnabled() && !thumbnailsShown
                    && !AnnotationManager.getInstance().isReadOnly()) {
                mainToolbar.setVisibility(View.VISIBLE);
                onToolbarHidden();
            }
        }
        if (primaryPanel != null) {
            primaryPanel.setVisibility(View.VISIBLE);
        }
        if (secondaryPanel1 != null) {
            secondaryPanel1.setVisibility(isSecondaryHidden() ? View.GONE : View.VISIBLE);
        }
        if (secondaryPanel2 != null) {
            secondaryPanel2.setVisibility(toolActive ? View.VISIBLE : View.GONE);
        }
        if (secondaryPanel3 != null) {
            secondaryPanel3.setVisibility(View.VISIBLE);
        }
        if (thumbnailsPanel != null && thumbnailsShown) {
            thumbnailsPanel.setVisibility(View.VISIBLE);
        }
        if (detailCallback != null && detailShown) {
            detailCallback.setDetailVisible(false);
        }
    }

    public void lockToolbar() {
        this.toolbarLocked = true;
    }

    public void unlockToolbar() {
        this.toolbarLocked = false;
    }

    public void refreshActiveTools() {
        // Pulls the current list from the controller, which is null after onDetachedFromWindow.
        setActiveTools(annotationController.getActiveTools());
    }

    @Override
    public void setActiveTools(List<AnnotationTool> tools) {
        applyActiveTools(filterTools(tools));
    }

    public void setToolFilter(int filter) {
        this.toolFilter = filter;
        // Filters availableTools again, and that list has already been filtered. Tools dropped by
        // an earlier filter only come back when setActiveTools supplies a new list.
        applyActiveTools(filterTools(availableTools));
    }

    private void applyActiveTools(List<AnnotationTool> tools) {
        // The view ids must be set before the buttons are updated, because hasToolForView compares
        // button ids against them.
        setViewIdForTools(tools);
        this.availableTools = tools;
        updateToolButtons(tools);
    }

    /**
     * With a non-empty list, the buttons are only refreshed if the tool list is already showing.
     * With a null or empty list, every tool button is hidden and Done is clicked, which notifies
     * the listener and runs finishAnnotation through onClick.
     */
    private void updateToolButtons(List<AnnotationTool> tools) {
        if (toolGroup == null) {
            return;
        }
        boolean buttonsVisible = annotationButtonsScroll != null
                && annotationButtonsScroll.getVisibility() == View.VISIBLE;
        if (tools != null && !tools.isEmpty()) {
            if (buttonsVisible) {
                restoreToolButtons();
                showAnnotationButtons();
            }
        } else {
            int childCount = toolGroup.getChildCount();
            for (int index = 0; index < childCount; index++) {
                toolGroup.getChildAt(index).setVisibility(View.GONE);
            }
            if (doneButton != null) {
                doneButton.performClick();
            }
        }
    }

    // toolFilter is a bit mask indexed by tool type + 1; -1 keeps all tools, 0 drops all
    private List<AnnotationTool> filterTools(List<AnnotationTool> tools) {
        // Null and empty lists are returned as they came. The caller's list is edited in place.
        // Example: filter 6 (bits 1 and 2) keeps tools with id 0 and id 1 and drops id 2, whose
        // bit 3 (value 8) is not set. A result of null from filter 0 makes updateToolButtons hide
        // everything.
        if (tools == null || tools.isEmpty()) {
            return tools;
        }
        if (toolFilter == -1) {
            return tools;
        }
        if (toolFilter == 0) {
            return null;
        }
        Iterator<AnnotationTool> iterator = tools.iterator();
        while (iterator.hasNext()) {
            AnnotationTool tool = iterator.next();
            for (int i = 1; i < 12; i++) {
                int flag = 1 << (tool.getId() + 1);
                if ((flag & toolFilter) == 0) {
                    iterator.remove();
                    break;
                }
            }
        }

        return tools;

    }

    /** Shows or hides a control with the word the layout puts under it (their ViewerLabelled parent). */
    private static void setVisibilityWithWord(View control, int visibility) {
        control.setVisibility(visibility);
        ((View) control.getParent()).setVisibility(visibility);
    }

    public void setAnnotationMoreButtonVisibility(boolean visible) {
        moreVisible = visible;
        if (moreButton != null) {
            setVisibilityWithWord(moreButton, visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The first tool whose view id matches decides: the button shows only if that tool is enabled.
     * Later tools with the same view id are not consulted, and a button with no matching tool
     * stays hidden.
     */
    private boolean hasToolForView(View view, List<AnnotationTool> tools) {
        for (AnnotationTool tool : tools) {
            if (view.getId() == tool.getViewId()) {
                return tool.isEnabled();
            }
        }

        return false;
    }

    public void setCallback(DetailCallback callback) {
        this.detailCallback = callback;
    }

    protected boolean isSecondaryHidden() {
        return false;
    }

    public void setDefaultArrowColor(int color) {
        this.defaultArrowColor = color;
    }

    public void setDefaultArrowSize(int size) {
        this.defaultArrowSize = size;
    }

    public void setDefaultHighlightColor(int color) {
        this.defaultHighlightColor = color;
    }

    public void setDefaultHighlightSize(int size) {
        this.defaultHighlightSize = size;
    }

    public void setDefaultPenColor(int color) {
        this.defaultPenColor = color;
    }

    public void setDefaultPenSize(int size) {
        this.defaultPenSize = size;
    }

    public void setOnActionPanelEventListener(ActionPanelListener listener) {
        this.actionListener = listener;
    }

    public void setPageTitle(String pageTitle) {
        if (pageTitleView != null) {
            pageTitleView.setText(pageTitle);
        }
    }

    public void setRedoEnabled(boolean enabled) {
        if (redoButton != null) {
            redoButton.setEnabled(enabled);
        }
    }

    public void setShapeDrawTool(AnnotationType type) {
        // Finds the button for the type in toolTypes and selects it without reporting
        // onToolGroupChecked. Types with no mapping are ignored.
        int index = toolTypes.indexOfValue(type);
        if (index != -1) {
            int resId = toolTypes.keyAt(index);
            selectTool(resId, false);
        }
    }

    public void setThumbnailsVisible(boolean visible) {
        if (thumbnailsPanel != null) {
            // The height is read before animating, so hiding starts from the panel's current size.
            final int endHeight = thumbnailsPanel.getHeight();
            if (visible) {
                ViewAnimator.animateHeight(thumbnailsPanel, 0, 0);
            } else {
                ViewAnimator.animateHeight(thumbnailsPanel, endHeight, View.GONE);
            }
        }
    }

    public void setUndoEnabled(boolean enabled) {
        if (undoButton != null) {
            undoButton.setEnabled(enabled);
        }
    }

    protected void hideThumbnails() {
        thumbnailsShown = false;
        setThumbnailsVisible(false);
    }

    protected void onToolbarHidden() {}

    /**
     * Although declared after the methods, it is initialised with the other field initialisers
     * before any constructor body runs, so onFinishInflate can register observers on it.
     */
    private ToolObservable annotationObservable = new ToolObservable();

    /**
     * Shows the buttons that have an enabled tool and hides the rest, then checks and clicks the
     * last visible one. Example: with children [draw, text, arrow] and text disabled, arrow is
     * checked and activated through onToolClicked. If every button ends up hidden, nothing is
     * checked.
     */
    public void restoreToolButtons() {
        if (availableTools == null || availableTools.isEmpty()) {
            return;
        }

        if (toolGroup == null) {
            return;
        }

        int childCount = toolGroup.getChildCount();
        View selectedButton = null;
        for (int index = 0; index < childCount; index++) {
            View buttonView = toolGroup.getChildAt(index);
            boolean hasTool = hasToolForView(buttonView, availableTools);
            buttonView.setVisibility(hasTool ? View.VISIBLE : View.GONE);

            if (hasTool) {
                selectedButton = buttonView;
            }

        }

        if (selectedButton instanceof Checkable) {
            ((Checkable) selectedButton).setChecked(true);
            // This is the only place that sets pictureSelected. The onToolClicked call that
            // follows does not clear it, because only onClick does.
            if (selectedButton.getId() == R.id.annotation_picture) {
                pictureSelected = true;
            }

            onToolClicked(selectedButton);
        }
    }

    protected void resetDetailView() {
        // Cancels the pending hint so it cannot toggle the panels right after they are shown
        // again.
        messageHandler.removeMessages(1);
        showMainPanels();
    }

    /**
     * Ends the active tool. It hides Done, the swatch, the tool icon and undo/redo, brings back
     * panel 1, and shows the title unless the detail view is shown or setTitlePanelVisible hid it.
     * It then returns to the main toolbar and tells the listener. doneButton must exist in the
     * layout.
     */
    public void finishAnnotation() {
        toolActive = false;
        doneButton.setVisibility(View.GONE);
        if (titlePanel != null) {
            if (!isDetailShown() && !titlePanelHidden) {
                titlePanel.setVisibility(View.VISIBLE);
            }
        }
        if (laserPointCheckBox != null) {
            laserPointCheckBox.setChecked(false);
        }
        if (selectedColorButton != null) {
            selectedColorButton.setVisibility(View.GONE);
        }
        if (selectedToolIcon != null) {
            setVisibilityWithWord(selectedToolIcon, View.GONE);
        }
        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.GONE);
        }
        if (secondaryPanel1 != null) {
            secondaryPanel1.setVisibility(View.VISIBLE);
        }

        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.GONE);
        }

        showMainToolbar();

        if (actionListener != null) {
            actionListener.onAnnotationFinished();
        }
    }

    public boolean isPrimaryVisible() {
        // primaryPanel is used without a null check, so the layout must include it before
        // refreshPanels is called.
        return primaryPanel.getVisibility() == View.VISIBLE;
    }

    public boolean isAnnotationButtonsShown() {
        return annotationButtonsScroll != null
                && annotationButtonsScroll.getVisibility() == View.VISIBLE;
    }

    /**
     * Checks in order: a locked panel or force always shows the main panels; an active tool leaves
     * everything unchanged; a showing tool list activates the selected tool; otherwise the main
     * panels toggle. Example: a non-forced call with the primary panel visible and the list hidden
     * calls hideMainPanels.
     */
    protected void refreshPanels(boolean force) {
        if (actionListener != null) {
            if (actionListener.isPanelLocked()) {
                showMainPanels();
                return;
            }
        }

        if (force) {
            showMainPanels();
            return;
        }

        if (toolActive) {
            return;
        }

        boolean panelShown = isPrimaryVisible();
        if (!activateIfButtonsShown(false)) {
            if (panelShown) {
                hideMainPanels();
            } else {
                showMainPanels();
            }
        }
    }

    /**
     * force activates the selected tool even when the tool list is hidden. Either way the result
     * is true whenever activateSelectedTool was called.
     */
    private boolean activateIfButtonsShown(boolean force) {
        if (force || isAnnotationButtonsShown()) {
            activateSelectedTool();
            return true;
        }
        return false;
    }

    public void toggleAnnotationMenu() {
        // The menu is left alone when AnnotationManager reports mode 2.
        if (AnnotationManager.getInstance().getMode() == 2) {
            return;
        }

        refreshPanels(false);
        boolean showToolButtons = annotationButtonsScroll != null
                && annotationButtonsScroll.getVisibility() == View.VISIBLE;

        // If the list is showing but every tool button is hidden, More is clicked instead, so the
        // listener can offer other choices.
        if (showToolButtons) {
            if (!hasVisibleTools()) {
                if (moreButton != null) {
                    moreButton.performClick();
                }
                return;
            }
            activateIfButtonsShown(true);
        }
    }

    /**
     * Checks the given view id when it is nonzero, which needs the tool group. In note mode the
     * listener takes over and nothing else changes. Otherwise panel 1 hides and the listener is
     * told to reset. An id of 0 with no active tool restores the buttons, and the tool list is
     * shown. notifyChange then reports the checked id.
     */
    public void selectTool(int toolResId, boolean notifyChange) {
        if (toolResId != 0) {
            toolGroup.check(toolResId);
        }

        if (actionListener != null && actionListener.isNoteMode()) {
            actionListener.onNoteToolSelected();
            return;
        }

        if (secondaryPanel1 != null) {
            secondaryPanel1.setVisibility(View.GONE);
        }

        if (actionListener != null) {
            actionListener.onToolReset();
        }

        if (!toolActive) {
            if (toolResId == 0) {
                restoreToolButtons();
            }
        }

        showAnnotationButtons();
        if (notifyChange) {
            if (actionListener != null && toolGroup != null) {
                actionListener.onToolGroupChecked(toolGroup.getCheckedRadioButtonId());
            }
        }

    }

    /**
     * The two flags are independent: show sets the visibility now, while hide is stored for later
     * calls of activateSelectedTool and finishAnnotation.
     */
    protected void setTitlePanelVisible(boolean hide, boolean show) {
        if (titlePanel != null) {
            titlePanel.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        titlePanelHidden = hide;
    }

    /**
     * true shows the color row and hides panel 1, and false does the reverse. Both values hide the
     * main toolbar and the tool list, and the detail callback receives the opposite of visible.
     */
    private void setDetailsVisible(boolean visible) {
        if (secondaryPanel1 != null) {
            secondaryPanel1.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
        if (mainToolbar != null) {
            mainToolbar.setVisibility(View.GONE);
            onToolbarHidden();
        }
        if (annotationButtonsScroll != null && annotationButtonsScroll.getVisibility() != View.GONE) {
            annotationButtonsScroll.setVisibility(View.GONE);
            if (actionListener != null) {
                actionListener.setAnnotationButtonsVisible(false);
            }
        }
        if (colorGroup != null) {
            colorGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (detailCallback != null && detailShown) {
            detailCallback.setDetailVisible(!visible);
        }
    }

    /**
     * Not focusable but touchable, and touchable outside its bounds. A touch outside the popup
     * therefore reaches the interceptor as ACTION_OUTSIDE, while the popup itself never takes key
     * focus.
     */
    protected PopupWindow createStrokePopup(View contentView, OnTouchListener listener) {
        PopupWindow popup = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(0xeeeeee));
        popup.setFocusable(false);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        popup.setTouchInterceptor(listener);
        return popup;
    }

    /**
     * Returns true here. Subclasses can override it to keep the main toolbar from being shown.
     */
    protected boolean isMainToolbarEnabled() {
        return true;
    }

    /**
     * Returns true here. Subclasses can override it so that no delayed message 1 is queued after
     * inflation.
     */
    protected boolean shouldShowHint() {
        return true;
    }

    /**
     * The icon image only switches between note and annotation when a listener is set. The laser
     * checkbox hides while the toolbar is locked. It is unchecked whenever showLaser is false,
     * which reaches the listener through onCheckedChanged only if the box was checked.
     */
    public void setAnnotationEnabled(boolean enabled, boolean showLaser) {
        if (annotationIcon != null) {
            if (actionListener != null) {
                if (actionListener.isNoteMode()) {
                    annotationIcon.setImageResource(R.drawable.note_edit);
                } else {
                    annotationIcon.setImageResource(R.drawable.page_annotation);
                }
            }
            annotationIcon.setVisibility(View.VISIBLE);
            annotationIcon.setEnabled(enabled);
        }

        if (laserPointCheckBox != null) {
            laserPointCheckBox.setVisibility(showLaser && !isToolbarLocked() ? View.VISIBLE
                    : View.GONE);
            if (!showLaser) {
                laserPointCheckBox.setChecked(false);
            }
        }

    }

    /**
     * Ignored after the user closed the alert, until onDetailHidden re-enables messages, and also
     * when the layout has no panel 4. Otherwise panel 4 is shown and its text replaced.
     */
    public void showMessage(CharSequence message) {
        if (!messageEnabled) {
            return;
        }

        if (secondaryPanel4 == null) {
            return;
        }

        if (secondaryPanel4.getVisibility() == View.GONE) {
            secondaryPanel4.setVisibility(View.VISIBLE);
        }

        if (recordAlertText != null) {
            recordAlertText.setText(message);
        }

    }

    /**
     * Closing the alert also blocks later showMessage calls until onDetailHidden sets
     * messageEnabled again.
     */
    private void hideMessage() {
        messageEnabled = false;
        if (secondaryPanel4 != null) {
            secondaryPanel4.setVisibility(View.GONE);
        }
    }
}
