/*
 * Shows one page of a binder with its annotation elements drawn as shapes on a PageView. Each
 * shape drawn, moved, erased, undone or redone here becomes a create, update or delete request to
 * PageElementPresenter. Shapes and elements are linked by a random local id per shape: localIds
 * maps shape to local id, elementIds maps local id to the server's element id once
 * onElementCreated delivers it, and elementTypes keeps the type each shape is sent as. Each
 * element is one SVG tag written by svgOf and read back by shapeFrom, and each SVG sent waits in
 * sentSvgs so that the server's echo of it is not drawn twice. The AnnotationManager singleton's
 * mode switches between viewing, placing a signature field and signing; the signature requests'
 * callbacks and onToolSelected set it back to baseAnnotationMode.
 */
package com.belrazo.binder.ui.pageview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.annotation.element.PageElementPresenter;
import com.belrazo.binder.annotation.element.ElementView;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Comment;
import com.belrazo.binder.model.entity.PageElement;
import com.belrazo.binder.mvp.annotation.signature.SignatureTypes;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.binder.ui.annotation.model.AnnotationType;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.tool.AudioBubbleTool;
import com.belrazo.binder.ui.annotation.pageview.tool.ImageBaseTool;
import com.belrazo.binder.ui.annotation.pageview.tool.Tool;
import com.belrazo.binder.ui.annotation.pageview.tool.ToolFactory;
import com.belrazo.binder.ui.common.ActivityRouter;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubbleDetailFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.TextBubbleFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.VoiceBubbleFragment;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsFragment;
import com.belrazo.binder.ui.pageview.annotation.widget.FontListView;
import com.belrazo.binder.ui.util.FileUriUtils;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.binder.ui.util.UriPathUtils;
import com.belrazo.mepwl.R;
import com.belrazo.util.Log;

import graphics.shape.model.ArrowLineShape;
import graphics.shape.model.EllipseShape;
import graphics.shape.model.HighlightShape;
import graphics.shape.model.ImageShape;
import graphics.shape.model.LineShape;
import graphics.shape.model.PointsShape;
import graphics.shape.model.RectShape;
import graphics.shape.model.Shape;
import graphics.shape.model.TextShape;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The page viewer: one page of a binder with its annotation elements, the annotation toolbar
 * (PageAnnotationPanel) over it, and signature fields. The tools come from ToolFactory for the
 * toolbar button picked; each finished shape becomes a page element through
 * PageElementPresenter. Opened by PageLauncher with the binder, the page and the mode.
 */
public class PageViewerFragment extends Fragment implements ElementView, ActionPanelListener, PageView.Host,
        FontListView.OnFontSelectedListener, View.OnClickListener {
    /**
     * Argument keys: the binder and page ids build the Attachment handed to the presenter, the
     * mode picks the screen's layout and first tool, and the lock flag locks the toolbar.
     */
    public static final String TAG = "PageViewerFragment";
    public static final String ARG_BINDER_ID = "binder_id";
    public static final String ARG_PAGE_ID = "page_id";
    public static final String ARG_MODE = "page_mode";
    public static final String ARG_LOCK_TOOLBAR = "lock_toolbar";
    public static final String ARG_COMMENT_ID = "comment_id";

    /**
     * Screen modes from ARG_MODE: only MODE_SIGNATURE changes the starting annotation mode;
     * MODE_RECORDING shows the record button's row, MODE_COMMENT the comment count, and
     * MODE_ANNOTATE and MODE_EDIT each pick a first tool.
     */
    public static final int MODE_VIEW = 0;
    public static final int MODE_COMMENT = 1;
    public static final int MODE_ANNOTATE = 2;
    public static final int MODE_EDIT = 3;
    public static final int MODE_RECORDING = 4;
    public static final int MODE_SIGNATURE = 5;

    /**
     * Request codes for the screens started for a result; onActivityResult tells their answers
     * apart by them.
     */
    private static final int REQUEST_IMAGE = 201;
    private static final int REQUEST_SIGNATURE = 202;
    private static final int REQUEST_BUBBLE = 203;
    private static final int REQUEST_TOOLS = 204;

    /** AnnotationManager's modes: viewing, placing signature fields, signing offline, signing online. */
    private static final int ANNOTATION_VIEW = 0;
    /**
     * ANNOTATION_ASSIGN is the mode onImageRequested checks to place a field box instead of asking
     * for a picture.
     */
    private static final int ANNOTATION_ASSIGN = 1;
    private static final int ANNOTATION_SIGN = 2;
    private static final int ANNOTATION_SIGN_ONLINE = 4;
    /** An attribute of an element's SVG tag. */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");

    /** All tools may be offered by the chooser (bit id + 1 per tool). */
    private static final int TOOL_MASK = ~0;
    /**
     * Size of a new signature field box, centred on the tap in onImageRequested; for a tap at
     * (300, 200) the box starts at (180, 152).
     */
    private static final float FIELD_WIDTH = 240f;
    private static final float FIELD_HEIGHT = 96f;

    private PageElementPresenter presenter;
    /**
     * Screen mode from ARG_MODE, one of the MODE_ constants; it is read only while the screen is
     * set up.
     */
    private int mode;
    /** The annotation mode the screen returns to after placing or signing a field. */
    private int baseAnnotationMode;

    private PageAnnotationPanel panel;
    private PageView pageView;
    private View progress;
    private View textBar;
    private EditText textInput;
    private View fontMenu;
    private TextView commentsView;
    private AlertDialog fontDialog;

    /**
     * Font name for the next text shape; it starts as the first entry of R.array.fontsList and
     * changes through the font dialog.
     */
    private String selectedFont;
    /**
     * Kind of the last tool picked; onShapeFinished turns it into the element type of a new shape,
     * so it must be set before that shape finishes.
     */
    private AnnotationType toolType;
    /** The picture picked for the image tool, named in the element it becomes. */
    private String pickedImagePath;

    /**
     * Elements as last received from the presenter or its pushes; elementOf and startSigning
     * search it, and replaceElement drops any copy with the same id before adding the fresh one.
     */
    private final List<PageElement> elements = new ArrayList<>();
    /** Local id of each finished shape, the element id it got, and the element type it was sent as. */
    private final Map<Shape, String> localIds = new HashMap<>();
    /**
     * Keyed by local id, not by shape, so a shape whose create request is still pending has a
     * local id but no entry here yet.
     */
    private final Map<String, String> elementIds = new HashMap<>();
    /**
     * Element type per shape, kept after an undo so that a redo sends the same type again.
     */
    private final Map<Shape, Integer> elementTypes = new HashMap<>();
    /**
     * File path of an image shape's picture from the image picker; it is sent as the element's one
     * attachment and named, by file name only, in its href.
     */
    private final Map<Shape, String> imagePaths = new HashMap<>();
    /**
     * Shapes finished here in drawing order, used as the undo stack; drawElement does not put
     * loaded elements on it.
     */
    private final List<Shape> drawn = new ArrayList<>();
    /**
     * Shapes taken off by undo, most recent last, for redo; it is cleared whenever a new shape is
     * finished.
     */
    private final List<Shape> undone = new ArrayList<>();
    /** The SVGs this page sent (created, moved or signed) whose push has not come back yet. */
    private final List<String> sentSvgs = new ArrayList<>();
    /** The signature element being signed, while the signature screen is open. */
    private String signingElementId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle is required; a missing mode falls back to MODE_VIEW.
        Bundle args = getArguments();
        mode = args.getInt(ARG_MODE, MODE_VIEW);
        // Only the signature mode starts in ANNOTATION_SIGN; the singleton is set here and reset
        // in onDestroy, since its mode outlives this fragment.
        baseAnnotationMode = mode == MODE_SIGNATURE ? ANNOTATION_SIGN : ANNOTATION_VIEW;
        AnnotationManager.getInstance().setMode(baseAnnotationMode);
        selectedFont = getResources().getStringArray(R.array.fontsList)[0];

        // The page as an Attachment: the binder id goes in objectId and the page id in id; the
        // presenter loads it once loadPage is called in onViewCreated.
        Attachment page = new Attachment();
        page.setObjectId(args.getString(ARG_BINDER_ID));
        page.setId(args.getString(ARG_PAGE_ID));
        presenter = new PageElementPresenter();
        presenter.attachPage(page);
        presenter.setContext(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_page_viewer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment is the PageView's host, so finished, erased, picked and moved shapes come
        // back to the PageView.Host methods below.
        pageView = view.findViewById(R.id.page_view);
        pageView.setHost(this);
        progress = view.findViewById(R.id.page_progress);
        textBar = view.findViewById(R.id.page_text_bar);
        textInput = view.findViewById(R.id.page_text_input);
        fontMenu = view.findViewById(R.id.ll_text_font_menu);
        commentsView = view.findViewById(R.id.page_comments);
        view.findViewById(R.id.page_text_font).setOnClickListener(this);
        view.findViewById(R.id.page_text_add).setOnClickListener(this);
        view.findViewById(R.id.page_add_signature).setOnClickListener(this);
        view.findViewById(R.id.page_sign).setOnClickListener(this);

        panel = view.findViewById(R.id.page_annotation_panel);
        // Default colours are ARGB: an opaque red pen, a half-transparent yellow highlight (alpha
        // 0x80) and an opaque blue arrow.
        panel.setDefaultPenColor(0xffff0000);
        panel.setDefaultPenSize(4);
        panel.setDefaultHighlightColor(0x80ffff00);
        panel.setDefaultHighlightSize(12);
        panel.setDefaultArrowColor(0xff0066de);
        panel.setDefaultArrowSize(4);
        panel.setOnActionPanelEventListener(this);
        panel.setAnnotationMoreButtonVisibility(true);
        // getBoolean defaults to false, so the toolbar is locked only when the flag was passed as
        // true.
        if (getArguments().getBoolean(ARG_LOCK_TOOLBAR)) {
            panel.lockToolbar();
        }
        // The record button's clicks go to the panel, not to this fragment; its parent row is
        // shown only in recording mode.
        View record = view.findViewById(R.id.page_record);
        record.setOnClickListener(panel);
        ((View) record.getParent()).setVisibility(mode == MODE_RECORDING ? View.VISIBLE : View.GONE);
        commentsView.setVisibility(mode == MODE_COMMENT ? View.VISIBLE : View.GONE);

        // The view is attached before loadPage so the presenter's answers, such as showPageImage
        // and showElements, have a view to reach.
        presenter.attachView(this);
        presenter.loadPage();

        // Annotate mode opens with the panel's first tool; edit mode opens with the select tool,
        // set on the panel and here through onToolSelected.
        if (mode == MODE_ANNOTATE) {
            panel.selectToolDefault(0);
        } else if (mode == MODE_EDIT) {
            panel.setShapeDrawTool(AnnotationType.Select);
            onToolSelected(R.id.annotation_selecttool);
        }
    }

    @Override
    public void onDestroyView() {
        // Detached before the views go, so a late answer from the presenter does not reach a
        // destroyed PageView.
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The mode is reset so the shared AnnotationManager does not stay in assign or sign mode
        // after this screen closes.
        presenter.cleanup();
        AnnotationManager.getInstance().setMode(ANNOTATION_VIEW);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.page_text_font) {
            showFontList();
        } else if (id == R.id.page_text_add) {
            // Hands the typed text and the chosen font to the page view for the text shape being
            // made; the bars and the keyboard are hidden afterwards.
            pageView.finishText(textInput.getText().toString(), selectedFont);
            textBar.setVisibility(View.GONE);
            fontMenu.setVisibility(View.GONE);
            ToastUtils.hideKeyboard(getActivity());
        } else if (id == R.id.page_add_signature) {
            // Placing a signature field: the tap on the page asks for the field (onImageRequested).
            AnnotationManager.getInstance().setMode(ANNOTATION_ASSIGN);
            // With toolType set to Signature, onShapeFinished sends the placed box as
            // SignatureTypes.SIGNATURE.
            toolType = AnnotationType.Signature;
            pageView.setTool(ToolFactory.createTool(AnnotationType.Signature));
        } else if (id == R.id.page_sign) {
            startSigning();
        }
    }

    /** The text tool's font list, the chosen font checked. */
    private void showFontList() {
        // FontListView reports the pick through onFontSelected, which closes this dialog.
        FontListView fonts = new FontListView(getContext(), selectedFont);
        fonts.setListener(this);
        fontDialog = new AlertDialog.Builder(getContext()).setTitle(R.string.Viewer_Font).setView(fonts).show();
    }

    @Override
    public void onFontSelected(String font) {
        // The dialog reference is cleared after dismissing, so a second pick does not dismiss a
        // dialog already gone.
        selectedFont = font;
        if (fontDialog != null) {
            fontDialog.dismiss();
            fontDialog = null;
        }
    }

    // Signatures

    /**
     * Signs the newest signature field assigned to the user and not yet signed: the signature
     * screen draws the signature.
     */
    private void startSigning() {
        // Cleared first so an id from an earlier search is not reused. The loop does not stop at a
        // match: the last element in the list that is a signature, not signed and assigned to the
        // current user wins.
        signingElementId = null;
        String me = AnnotationManager.getInstance().getCurrentUser().getUserId();
        for (PageElement element : elements) {
            if (SignatureTypes.isSignature(element.getElementType()) && !element.getBooleanProperty("signed")
                    && me.equals(element.getStringProperty("assignee"))) {
                signingElementId = element.getId();
            }
        }
        // With no such field nothing opens; otherwise the signature screen's answer arrives in
        // onActivityResult under REQUEST_SIGNATURE.
        if (signingElementId == null) {
            Toast.makeText(getContext(), R.string.Viewer_No_signature_field_to_sign, Toast.LENGTH_SHORT).show();
            return;
        }
        ToastUtils.startFragmentForResult(getContext(), this, REQUEST_SIGNATURE,
                ActivityRouter.getActivityClass(ActivityRouter.FRAGMENT_HOST), SignatureFragment.class.getName(),
                null, SignatureFragment.class.getName());
    }

    /** Signs the field online, unless it was made offline; the signed field keeps its place. */
    private void sign(final String elementId, String path, String signatureData) {
        // A field drawn on this page is an ImageShape and takes the signature image in place;
        // otherwise a shape is rebuilt from the element's SVG only to write the new SVG, and it is
        // not added to the page.
        PageElement element = elementOf(elementId);
        Shape field = shapeOf(elementId);
        if (field instanceof ImageShape) {
            ((ImageShape) field).setImagePath(path);
            pageView.invalidate();
        } else {
            field = shapeFrom(element);
        }
        // The SVG names the file by its last path segment, so a path ending in abc.png gives
        // href="abc.png", while the full path goes to the presenter as the upload.
        String name = new File(path).getName();
        String svg = svgOf(field, name);
        // Remembered before sending, so that replaceElement recognises the server's echo of this
        // SVG.
        sentSvgs.add(svg);
        // An element flagged offline is signed in ANNOTATION_SIGN and any other in
        // ANNOTATION_SIGN_ONLINE; both callbacks put the mode back to baseAnnotationMode, whether
        // the update succeeds or fails.
        AnnotationManager.getInstance().setMode(element.getBooleanProperty("offline") ? ANNOTATION_SIGN
                : ANNOTATION_SIGN_ONLINE);
        AnnotationManager.getInstance().setSignatureData(elementId, signatureData);
        presenter.updateElement(elementId, svg, SignatureTypes.SIGNATURE, Collections.singletonList(name),
                Collections.singletonList(path), new BaseApi.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        AnnotationManager.getInstance().setMode(baseAnnotationMode);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "sign {}: {} {}", elementId, errorCode, errorMessage);
                        AnnotationManager.getInstance().setMode(baseAnnotationMode);
                    }
                });
    }

    /**
     * Walks every shape to find the one whose local id maps to this element id; null for an
     * element with no shape here or a shape still waiting for its id.
     */
    private Shape shapeOf(String elementId) {
        for (Map.Entry<Shape, String> entry : localIds.entrySet()) {
            if (elementId.equals(elementIds.get(entry.getValue()))) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** The id of the shape's element, null while it has none (not saved yet, or deleted). */
    private String elementIdOf(Shape shape) {
        return elementIds.get(localIds.get(shape));
    }

    /**
     * Linear search of the element list by id; null when no element in the list has that id.
     */
    private PageElement elementOf(String elementId) {
        for (PageElement element : elements) {
            if (element.getId().equals(elementId)) {
                return element;
            }
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The tools chooser is handled before the result check, so the toolbar refreshes even when
        // the chooser was cancelled.
        if (requestCode == REQUEST_TOOLS) {
            // The chooser saved its choice (or was left); the toolbar shows the tools now on.
            panel.refreshActiveTools();
            return;
        }
        // Other answers count only when confirmed and carrying data.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // The image and bubble answers apply only while the page view still holds the matching
        // tool kind; otherwise they are dropped.
        Tool tool = pageView.getTool();
        if (requestCode == REQUEST_SIGNATURE && signingElementId != null) {
            sign(signingElementId, data.getStringExtra(SignatureFragment.EXTRA_SIGNATURE_PATH),
                    data.getStringExtra(SignatureFragment.EXTRA_SIGNATURE_DATA));
            // Cleared after signing, so a second result cannot sign the same field again.
            signingElementId = null;
        } else if (requestCode == REQUEST_IMAGE && tool instanceof ImageBaseTool) {
            // The picked path is kept until onShapeFinished attaches it to the image shape it
            // becomes.
            pickedImagePath = FileUriUtils.getPath(getActivity(), data.getData());
            ((ImageBaseTool) tool).loadImage(pickedImagePath);
            pageView.invalidate();
        } else if (requestCode == REQUEST_BUBBLE && tool instanceof AudioBubbleTool) {
            // The edited bubble is resized against the page view's current width and height, then
            // placed on the page.
            BubbleTagData tag = data.getParcelableExtra(BubbleDetailFragment.EXTRA_BUBBLE);
            ((AudioBubbleTool) tool).updateBubble(tag, null, pageView.getWidth(), pageView.getHeight());
            pageView.placeShape(tool.getShape());
        }
    }

    // PageView.Host

    @Override
    public void onShapeFinished(Shape shape) {
        // A new shape empties the redo stack, since redo only replays shapes undone after the last
        // drawing.
        drawn.add(shape);
        undone.clear();
        panel.setUndoEnabled(true);
        panel.setRedoEnabled(false);
        // Element type: SignatureTypes.SIGNATURE for the signature tool, 0 when no tool type was
        // picked, else the AnnotationType's ordinal, so reordering that enum changes the types
        // sent for new shapes.
        int type = toolType == AnnotationType.Signature ? SignatureTypes.SIGNATURE
                : toolType == null ? 0 : toolType.ordinal();
        elementTypes.put(shape, type);
        // The picked image path is consumed by the first image shape finished, so a later image
        // shape without a new pick gets no attachment.
        if (shape instanceof ImageShape && pickedImagePath != null) {
            imagePaths.put(shape, pickedImagePath);
            pickedImagePath = null;
        }
        createElement(shape);
    }

    private void createElement(Shape shape) {
        // A fresh random local id on each call, so a redone shape is a new request and never
        // reuses the local id whose element its undo deleted.
        String localId = UUID.randomUUID().toString();
        localIds.put(shape, localId);
        // elementTypes must already hold the shape: onShapeFinished puts it, and redo relies on
        // the value kept from before the undo.
        int type = elementTypes.get(shape);
        String path = imagePaths.get(shape);
        // With no image both lists are null rather than empty.
        List<String> names = path == null ? null : Collections.singletonList(new File(path).getName());
        List<String> paths = path == null ? null : Collections.singletonList(path);
        BaseApi.Callback<Void> done = null;
        // Only signature elements get a callback; it ends placing mode whether the create succeeds
        // or fails.
        if (SignatureTypes.isSignature(type)) {
            // Placing ends once the field is assigned; the screen goes back to its own mode.
            done = new BaseApi.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    AnnotationManager.getInstance().setMode(baseAnnotationMode);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    AnnotationManager.getInstance().setMode(baseAnnotationMode);
                }
            };
        }
        // The SVG is remembered before the request, so the server's echo of this new element is
        // not drawn twice.
        String svg = svgOf(shape, names == null ? null : names.get(0));
        sentSvgs.add(svg);
        presenter.createElement(localId, svg, type, names, paths, done);
    }

    /** The presenter's rule: only an element's creator may change it (anyone a signature field), and online. */
    private boolean mayChange(Shape shape) {
        // For a shape still waiting for its element id, elementIdOf gives null, and that null is
        // passed to the presenter as it is.
        return presenter.canModifyElement(elementIdOf(shape));
    }

    /**
     * Sends the shape's delete; the shape leaves its element, so the push finds none and a redo makes a new one.
     * An element not answered yet is deleted when its id comes (onElementCreated).
     */
    private void deleteElement(Shape shape) {
        // Both links go in one step; a shape with no local id yields null from both removes and
        // nothing is sent. elementTypes is kept so that a redo can send the type again.
        String elementId = elementIds.remove(localIds.remove(shape));
        if (elementId != null) {
            presenter.deleteElement(elementId, elementTypes.get(shape), null);
        }
    }

    @Override
    public boolean onShapeErased(Shape shape) {
        // Returning false tells the page view to keep the shape. An erased shape is not put on the
        // undone stack, so it cannot be redone.
        if (!mayChange(shape)) {
            return false;
        }
        drawn.remove(shape);
        deleteElement(shape);
        return true;
    }

    /** A shape moves as its element: one not saved yet, or a signature field (its update assigns or signs), stays. */
    @Override
    public boolean onShapePicked(Shape shape) {
        // mayChange is asked last, only for a shape that has an element and is not a signature
        // field.
        return elementIdOf(shape) != null && !SignatureTypes.isSignature(elementTypes.get(shape))
                && mayChange(shape);
    }

    /** Saves the moved shape as its element (a tap that moved nothing sends nothing); its push stands as drawn. */
    @Override
    public void onShapeMoved(Shape shape) {
        // Only shapes that onShapePicked allowed get here, so the element id is set and elementOf
        // is expected to find the element.
        String elementId = elementIdOf(shape);
        String old = elementOf(elementId).getSvgTag();
        String path = imagePaths.get(shape);
        // An image read from the server keeps the file its SVG names; only a file of this page is sent again.
        String name = path != null ? new File(path).getName() : attributesOf(old).get("href");
        // Comparing with the stored SVG skips a tap that moved nothing: the same shape and the
        // same file name format to the same string.
        String svg = svgOf(shape, name);
        if (svg.equals(old)) {
            return;
        }
        sentSvgs.add(svg);
        // Files are sent again only for an image path known on this page; a server image keeps its
        // href and sends no attachment.
        presenter.updateElement(elementId, svg, elementTypes.get(shape),
                path == null ? null : Collections.singletonList(name), path == null ? null : Collections.singletonList(path), null);
    }

    /** The attributes of the SVG's first tag, by name. */
    private static Map<String, String> attributesOf(String svg) {
        // Only the text before the first '>' is scanned, so text content or a bubble label is
        // never read as attributes; the SVG must contain a '>'. A later attribute with the same
        // name overwrites an earlier one. For <rect x="1.0" rx="2.0"/> it gives x as 1.0 and rx as
        // 2.0.
        Map<String, String> attributes = new HashMap<>();
        Matcher attribute = ATTRIBUTE.matcher(svg.substring(0, svg.indexOf('>')));
        while (attribute.find()) {
            attributes.put(attribute.group(1), unescape(attribute.group(2)));
        }
        return attributes;
    }

    @Override
    public void onTextStarted(TextShape shape) {
        // The input is emptied for each new text shape, so the previous text is not carried over.
        textInput.setText(null);
        textBar.setVisibility(View.VISIBLE);
        fontMenu.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTextCleared() {
        textBar.setVisibility(View.GONE);
    }

    @Override
    public void onImageRequested(PointF point) {
        // The same tap asks for a field box in assign mode and for a picture from the picker
        // otherwise; the picture comes back under REQUEST_IMAGE.
        if (AnnotationManager.getInstance().getMode() == ANNOTATION_ASSIGN) {
            // A signature field: an empty box where the page was tapped, signed later.
            ImageShape field = new ImageShape();
            field.setX(point.x - FIELD_WIDTH / 2);
            field.setY(point.y - FIELD_HEIGHT / 2);
            field.setWidth(FIELD_WIDTH);
            field.setHeight(FIELD_HEIGHT);
            pageView.placeShape(field);
        } else {
            UriPathUtils.pickImage(this, REQUEST_IMAGE);
        }
    }

    @Override
    public void onBubbleRequested(BubbleTagData data) {
        Bundle args = new Bundle();
        args.putParcelable(BubbleDetailFragment.EXTRA_BUBBLE, data);
        // Voice bubbles open VoiceBubbleFragment and text bubbles TextBubbleFragment; both answer
        // under REQUEST_BUBBLE with the edited BubbleTagData.
        Class<?> editor = data.isVoice ? VoiceBubbleFragment.class : TextBubbleFragment.class;
        ToastUtils.startFragmentForResult(getContext(), this, REQUEST_BUBBLE,
                ActivityRouter.getActivityClass(ActivityRouter.FRAGMENT_HOST), editor.getName(), args,
                editor.getName());
    }

    /**
     * The element's SVG: the shape's kind and place (a stroke's points, a line's or an arrow's two
     * ends, else its box), its colours, and its text or image.
     */
    static String svgOf(Shape shape, String imageName) {
        // Numbers use Locale.US with one decimal, so the decimal mark is a dot, as shapeFrom's
        // Float.parseFloat needs, and an unchanged shape writes the same string each time.
        android.graphics.RectF box = shape.getBounds();
        // Text is written as position, font and fill, with its escaped text as content; it has no
        // width or height.
        if (shape instanceof TextShape) {
            TextShape text = (TextShape) shape;
            return String.format(Locale.US,
                    "<text x=\"%.1f\" y=\"%.1f\" font-family=\"%s\" font-size=\"%.1f\"%s>%s</text>",
                    box.left, box.top, text.getFontName(), text.getFontSize(), paintOf(shape), escape(text.getText()));
        }
        // Other kinds are named from the class: PointsShape gives points, HighlightShape
        // highlight, LineShape line and ArrowLineShape arrowline, the names shapeFrom reads back.
        String tag = shape instanceof RectShape ? "rect" : shape instanceof EllipseShape ? "ellipse"
                : shape instanceof ImageShape ? "image"
                : shape.getClass().getSimpleName().replace("Shape", "").toLowerCase(Locale.US);
        // The box is the default place; points, lines and arrows replace it, and rectangles add
        // their corner radii. A RectShape at (10, 20) sized 100 by 50 with radius 4 gives x="10.0"
        // y="20.0" width="100.0" height="50.0" rx="4.0" ry="4.0".
        String place = String.format(Locale.US, " x=\"%.1f\" y=\"%.1f\" width=\"%.1f\" height=\"%.1f\"",
                box.left, box.top, box.width(), box.height());
        if (shape instanceof PointsShape) {
            StringBuilder points = new StringBuilder();
            // Points are written as space-separated x,y pairs, such as "1.0,2.0 3.5,4.0", with the
            // leading space trimmed; shapeFrom splits them back on space and comma.
            for (PointF point : ((PointsShape) shape).getPoints()) {
                points.append(String.format(Locale.US, " %.1f,%.1f", point.x, point.y));
            }
            place = " points=\"" + points.toString().trim() + "\"";
        } else if (shape instanceof LineShape) {
            LineShape line = (LineShape) shape;
            place = ends(line.getX1(), line.getY1(), line.getX2(), line.getY2());
        } else if (shape instanceof ArrowLineShape) {
            ArrowLineShape arrow = (ArrowLineShape) shape;
            place = ends(arrow.startPoint.x, arrow.startPoint.y, arrow.endPoint.x, arrow.endPoint.y);
        } else if (shape instanceof RectShape) {
            RectShape rect = (RectShape) shape;
            place += String.format(Locale.US, " rx=\"%.1f\" ry=\"%.1f\"", rect.getCornerRadiusX(),
                    rect.getCornerRadiusY());
        }
        // href holds the file name only, escaped so that a quote in it cannot end the attribute
        // early.
        String href = imageName == null ? "" : " href=\"" + escape(imageName) + "\"";
        String element = String.format(Locale.US, "<%s%s%s%s", tag, place, paintOf(shape), href);
        // A bubble carries its text as a child shape.
        Shape label = shape.findChild(TextShape.class);
        // A child TextShape becomes the element's content, closed with the same tag; without one
        // the tag closes itself.
        return label == null ? element + "/>"
                : element + ">" + escape(((TextShape) label).getText()) + "</" + tag + ">";
    }

    /** A line's or an arrow's two ends as SVG attributes. */
    private static String ends(float x1, float y1, float x2, float y2) {
        return String.format(Locale.US, " x1=\"%.1f\" y1=\"%.1f\" x2=\"%.1f\" y2=\"%.1f\"", x1, y1, x2, y2);
    }

    /** The shape's colour as SVG paint (a text's fill, the others' stroke) with its opacity. */
    private static String paintOf(Shape shape) {
        // A shape with no colour writes no paint, so shapeFrom leaves its colour unset.
        Integer color = shape.getStrokeColor();
        if (color == null) {
            return "";
        }
        String paint = shape instanceof TextShape ? "fill" : "stroke";
        String width = shape instanceof TextShape ? ""
                : String.format(Locale.US, " stroke-width=\"%.1f\"", shape.getStrokeWidth());
        // RGB is written as six hex digits and alpha as a fraction: 0x80ffff00 gives
        // stroke="#ffff00" stroke-opacity="0.50", since 128/255 is about 0.502. Text gets fill and
        // no stroke-width.
        return String.format(Locale.US, " %s=\"#%06x\" %s-opacity=\"%.2f\"", paint, color & 0xffffff, paint,
                (color >>> 24) / 255f) + width;
    }

    /** The shape an element's SVG (as svgOf writes it) describes, or null for a kind not drawn back. */
    static Shape shapeFrom(PageElement element) {
        String svg = element.getSvgTag();
        // The tag name is what follows '<' up to the first space, slash or '>', so <rect x=...
        // gives rect.
        String tag = svg.substring(1).split("[ />]", 2)[0];
        Map<String, String> attributes = attributesOf(svg);
        // An unknown tag gives null, which returns before any attribute is applied; drawElement
        // skips such elements.
        Shape shape = "rect".equals(tag) ? new RectShape() : "ellipse".equals(tag) ? new EllipseShape()
                : "image".equals(tag) ? new ImageShape() : "text".equals(tag) ? new TextShape()
                : "points".equals(tag) ? new PointsShape() : "highlight".equals(tag) ? new HighlightShape()
                : "line".equals(tag) ? new LineShape() : "arrowline".equals(tag) ? new ArrowLineShape() : null;
        if (shape instanceof TextShape) {
            ((TextShape) shape).setFontName(attributes.get("font-family"));
            ((TextShape) shape).setFontSize(number(attributes, "font-size", 0));
            ((TextShape) shape).setText(unescape(svg.substring(svg.indexOf('>') + 1, svg.lastIndexOf("</"))));
        } else if (shape instanceof ImageShape) {
            ((ImageShape) shape).setImagePath(element.getStringProperty("resource_path"));
        } else if (shape instanceof PointsShape) {
            // Points come from the single points attribute, so "1.0,2.0 3.5,4.0" adds (1.0, 2.0)
            // and then (3.5, 4.0).
            for (String point : attributes.get("points").split(" ")) {
                String[] xy = point.split(",");
                ((PointsShape) shape).addPoint(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            }
        } else if (shape instanceof LineShape) {
            ((LineShape) shape).setX1(number(attributes, "x1", 0));
            ((LineShape) shape).setY1(number(attributes, "y1", 0));
            ((LineShape) shape).setX2(number(attributes, "x2", 0));
            ((LineShape) shape).setY2(number(attributes, "y2", 0));
        } else if (shape instanceof ArrowLineShape) {
            ((ArrowLineShape) shape).startPoint = new PointF(number(attributes, "x1", 0), number(attributes, "y1", 0));
            ((ArrowLineShape) shape).endPoint = new PointF(number(attributes, "x2", 0), number(attributes, "y2", 0));
        } else if (shape instanceof RectShape) {
            ((RectShape) shape).setCornerRadiusX(number(attributes, "rx", 0));
            ((RectShape) shape).setCornerRadiusY(number(attributes, "ry", 0));
        } else if (shape == null) {
            return null;
        }
        // Missing box attributes become 0; this is the case for points, lines and arrows, which
        // svgOf writes by their points or ends.
        shape.setX(number(attributes, "x", 0));
        shape.setY(number(attributes, "y", 0));
        shape.setWidth(number(attributes, "width", 0));
        shape.setHeight(number(attributes, "height", 0));
        String paint = shape instanceof TextShape ? "fill" : "stroke";
        if (attributes.containsKey(paint)) {
            // The colour is rebuilt from the hex RGB after '#' and the opacity: 0.50 × 255 = 127.5
            // rounds to 128 (0x80), shifted into the alpha byte and OR-ed with 0xffff00 to give
            // 0x80ffff00. A missing opacity counts as 1, which is alpha 255.
            shape.setStrokeColor(Math.round(number(attributes, paint + "-opacity", 1) * 255) << 24
                    | Integer.parseInt(attributes.get(paint).substring(1), 16));
        }
        if (attributes.containsKey("stroke-width")) {
            shape.setStrokeWidth(number(attributes, "stroke-width", 0));
        }
        return shape;
    }

    /**
     * Reads a float attribute, or the fallback when it is absent; a present but non-numeric value
     * throws NumberFormatException.
     */
    private static float number(Map<String, String> attributes, String name, float otherwise) {
        String value = attributes.get(name);
        return value == null ? otherwise : Float.parseFloat(value);
    }

    /**
     * & is replaced first so the entities added next are not escaped again; a<b becomes a&lt;b.
     */
    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * The reverse order, with &amp; last, so escaped text such as &amp;lt; comes back as the
     * literal &lt; and not as <.
     */
    private static String unescape(String text) {
        return text.replace("&quot;", "\"").replace("&gt;", ">").replace("&lt;", "<").replace("&amp;", "&");
    }

    // ElementView

    @Override
    public void showPageImage(String path, int rotation, boolean downloaded, boolean fromDownload) {
        // A file that cannot be decoded gives null and an empty page; a non-zero rotation copies
        // the bitmap through a rotation matrix with filtering on.
        Bitmap image = BitmapFactory.decodeFile(path);
        if (image != null && rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        }
        pageView.setPageImage(image);
    }

    @Override
    public void showEmptyPage() {
        pageView.setPageImage(null);
    }

    @Override
    public void showDownloadPrompt(boolean show) {
        // Only true opens the dialog; false does nothing and does not close a dialog already
        // shown. Confirming asks the presenter to download the page.
        if (!show) {
            return;
        }
        new AlertDialog.Builder(getContext()).setMessage(R.string.Viewer_Download_this_page)
                .setPositiveButton(R.string.Viewer_Download, (dialog, which) -> presenter.downloadPage())
                .setNegativeButton(R.string.Cancel, null).show();
    }

    @Override
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void showComments(List<Comment> comments) {
        // Only the number of comments is shown, through a formatted string resource.
        commentsView.setText(getString(R.string.Viewer_Comments_count, comments.size()));
    }

    @Override
    public void showElements(List<PageElement> list) {
        // The element list is replaced by the loaded one, and each element with a known tag gets a
        // shape on the page.
        elements.clear();
        elements.addAll(list);
        for (PageElement element : list) {
            drawElement(element);
        }
    }

    /** Draws the element as its SVG describes it, known by its element id. */
    private void drawElement(PageElement element) {
        Shape shape = shapeFrom(element);
        if (shape != null) {
            // Loaded elements get their element id at once, unlike shapes drawn here, which wait
            // for onElementCreated; they are not put on the undo stack.
            String localId = UUID.randomUUID().toString();
            localIds.put(shape, localId);
            elementIds.put(localId, element.getId());
            elementTypes.put(shape, element.getElementType());
            pageView.addShape(shape);
        }
    }

    @Override
    public void onElementsCreated(List<PageElement> list) {
        // Creates and updates both go through replaceElement, which tells this page's own echoes
        // apart from other changes.
        for (PageElement element : list) {
            replaceElement(element);
        }
    }

    @Override
    public void onElementsUpdated(List<PageElement> list) {
        for (PageElement element : list) {
            replaceElement(element);
        }
    }

    @Override
    public void onElementsDeleted(List<PageElement> list) {
        for (PageElement element : list) {
            // The element leaves the list, and its shape leaves the page and the undo stack; a
            // shape already erased or undone here has no link and is skipped.
            removeElement(element.getId());
            removeShape(element.getId());
        }
    }

    /**
     * Keeps the element as the server now holds it, drawn again in place of the shape it had. The
     * push of an SVG this page sent stands as drawn here (a new one's id comes with
     * onElementCreated); the user's own from her other device is drawn like any member's.
     */
    private void replaceElement(PageElement element) {
        // Any copy with the same id is dropped before the new one is added, so the list holds one
        // version of each element.
        removeElement(element.getId());
        elements.add(element);
        String me = AnnotationManager.getInstance().getCurrentUser().getUserId();
        // An echo counts only when the creator is the current user and the exact SVG string is
        // pending. remove takes one pending copy, so two identical sends need two echoes. A match
        // leaves the shape on the page as it is.
        if (me.equals(element.getStringProperty("creator")) && sentSvgs.remove(element.getSvgTag())) {
            return;
        }
        // Otherwise the old shape is replaced by one rebuilt from the new SVG, with a fresh local
        // id.
        removeShape(element.getId());
        drawElement(element);
    }

    /** Takes the element's shape off the page, and off the undo stack. */
    private void removeShape(String id) {
        Shape old = shapeOf(id);
        if (old != null) {
            pageView.removeShape(old);
            elementIds.remove(localIds.remove(old));
            elementTypes.remove(old);
            drawn.remove(old);
            // Undo is re-enabled only if shapes remain, since the removed shape may have been the
            // last one drawn.
            panel.setUndoEnabled(!drawn.isEmpty());
        }
    }

    private void removeElement(String id) {
        // Walks backwards so that removing at i does not shift the items still to visit; each copy
        // with the id goes.
        for (int i = elements.size() - 1; i >= 0; i--) {
            if (elements.get(i).getId().equals(id)) {
                elements.remove(i);
            }
        }
    }

    /** The id of a shape's new element; if the shape was undone or erased meanwhile, the element is deleted. */
    @Override
    public void onElementCreated(String localId, String elementId) {
        // A local id still in localIds means the shape is on the page, and it now gets its element
        // id. If the shape was undone or erased first, its local id is gone and the new element is
        // deleted, but only when it is already in the list, since the delete needs its type.
        PageElement element = elementOf(elementId);
        if (localIds.containsValue(localId)) {
            elementIds.put(localId, elementId);
        } else if (element != null) {
            presenter.deleteElement(elementId, element.getElementType(), null);
        }
    }

    @Override
    public void onSignatureSigned(String signatureId) {
        Toast.makeText(getContext(), R.string.Viewer_Signed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSignatureChanged(PageElement element) {
        // A field assigned or deleted: the page is drawn again as its elements now stand.
        pageView.invalidate();
    }

    @Override
    public void showNetworkError() {
        Toast.makeText(getContext(), R.string.Viewer_Network_unavailable, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError() {
        Toast.makeText(getContext(), R.string.Something_went_wrong, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isOnline() {
        // Online means an active network that reports itself connected; no active network counts
        // as offline.
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    // ActionPanelListener

    @Override
    public boolean isNoteMode() {
        // Reports to the panel that this screen has no note mode.
        return false;
    }

    @Override
    public boolean isPanelLocked() {
        return panel.isToolbarLocked();
    }

    @Override
    public void onAnnotationFinished() {
        // Ending annotation removes the tool from the page and hides both text bars; the
        // AnnotationManager mode is left as it is.
        pageView.setTool(null);
        textBar.setVisibility(View.GONE);
        fontMenu.setVisibility(View.GONE);
    }

    @Override
    public void onCloseClicked(View v) {
        // Closing finishes the host activity, not only this fragment.
        getActivity().finish();
    }

    @Override
    public void onColorChanged(int color) {
        pageView.setStrokeColor(color);
    }

    @Override
    public void onDoneClicked(View v) {
        // The text being typed is added before the annotation ends.
        if (textBar.getVisibility() == View.VISIBLE) {
            // Reuses the text-add click path by finding its button, so the typed text becomes a
            // shape before the annotation ends.
            onClick(getView().findViewById(R.id.page_text_add));
        }
    }

    @Override
    public void onLaserPointerChecked(android.widget.CompoundButton button, boolean checked) {
        // Unchecking does nothing here; the laser tool stays until another tool is set.
        if (checked) {
            // The laser pointer draws nothing on the page: it has no tool.
            toolType = AnnotationType.LaserPointer;
            pageView.setTool(ToolFactory.createTool(AnnotationType.LaserPointer));
        }
    }

    @Override
    public void onMoreClicked(View v) {
        Bundle args = new Bundle();
        // The chooser gets every bit set (~0), so any tool can be switched on; its answer
        // refreshes the toolbar under REQUEST_TOOLS.
        args.putInt("extra_annotation_config", TOOL_MASK);
        ToastUtils.startFragmentForResult(getContext(), this, REQUEST_TOOLS,
                ActivityRouter.getActivityClass(ActivityRouter.FRAGMENT_HOST), ToolsFragment.class.getName(), args,
                ToolsFragment.class.getName());
    }

    @Override
    public void onNoteToolSelected() {
        Log.d(TAG, "onNoteToolSelected(): the page viewer has no note mode");
    }

    @Override
    public void onPageTitleClicked(View v) {
        panel.toggleAnnotationMenu();
    }

    @Override
    public void onRecordClicked(View v) {
        Log.w(TAG, "onRecordClicked(): nothing in the code says what a page recording makes");
    }

    @Override
    public void onRedoClicked(View v) {
        if (undone.isEmpty()) {
            return;
        }
        // Takes the most recently undone shape back onto the page and the undo stack, and sends it
        // as a new element with a new local id and its kept type.
        Shape shape = undone.remove(undone.size() - 1);
        pageView.addShape(shape);
        drawn.add(shape);
        createElement(shape);
        panel.setUndoEnabled(true);
        panel.setRedoEnabled(!undone.isEmpty());
    }

    @Override
    public void onUndoClicked(View v) {
        if (drawn.isEmpty()) {
            return;
        }
        // Only the newest drawn shape can be undone; if the user may not change it, undo stops and
        // the stack is left as it is, so older shapes stay behind it.
        Shape shape = drawn.get(drawn.size() - 1);
        if (!mayChange(shape)) {
            return;
        }
        drawn.remove(drawn.size() - 1);
        // The shape leaves the page and its element is deleted, but it stays in elementTypes and
        // imagePaths so that a redo can send it as before.
        pageView.removeShape(shape);
        deleteElement(shape);
        undone.add(shape);
        panel.setUndoEnabled(!drawn.isEmpty());
        panel.setRedoEnabled(true);
    }

    @Override
    public void onSelectedColorClicked(View anchor) {
        Log.d(TAG, "onSelectedColorClicked(): the stroke sizes show");
    }

    @Override
    public void onSelectedToolClicked(View v) {
        // Tapping the selected tool drops it, leaving the page with no tool.
        pageView.setTool(null);
    }

    @Override
    public void onStrokePopupDismissed() {
        pageView.invalidate();
    }

    @Override
    public void onToolGroupChecked(int checkedId) {
        onToolSelected(checkedId);
    }

    @Override
    public void onToolReset() {
        pageView.setTool(null);
    }

    /** The toolbar button picked: its tool comes from ToolFactory (none for the pointer). */
    @Override
    public void onToolSelected(int toolResId) {
        // Button ids map to tool kinds through the panel's toolTypes; an id with no kind is
        // ignored.
        AnnotationType type = panel.toolTypes.get(toolResId);
        if (type == null) {
            return;
        }
        toolType = type;
        // Picking any tool ends field placing or signing by going back to baseAnnotationMode.
        AnnotationManager.getInstance().setMode(baseAnnotationMode);
        // UserPointer gets no tool; every other kind gets a new tool from ToolFactory on each
        // pick.
        pageView.setTool(type == AnnotationType.UserPointer ? null : ToolFactory.createTool(type));
        fontMenu.setVisibility(type == AnnotationType.Text ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onToolStrokeChanged(int toolResId, int size) {
        // The size applies to the page view, whichever tool button it came from.
        pageView.setStrokeWidth(size);
    }

    @Override
    public void setAnnotationButtonsVisible(boolean visible) {
        // Showing the buttons hides the text bar; hiding them leaves the text bar as it is.
        if (visible) {
            textBar.setVisibility(View.GONE);
        }
    }
}
