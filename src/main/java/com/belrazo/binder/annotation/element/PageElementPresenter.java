/*
 * Presents one page of an attachment together with its annotation elements and comments. It keeps
 * a map of the page's elements by id, downloads the page image and passes it to an ElementView. It
 * forwards create, update, delete and sign requests to an ElementService that attachPage builds.
 * The service reports element and comment changes back through the PageListener methods, which
 * update the element map and a second map of last-seen SVG tags before telling the view. Calls
 * must come in order: attachPage before attachView, setContext before loadPage, and cleanup last;
 * the signature callback classes read this presenter's view, repository and reportError.
 */
package com.belrazo.binder.annotation.element;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.core.service.ElementService;
import com.belrazo.binder.core.service.ElementServiceImpl;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.Comment;
import com.belrazo.binder.model.entity.PageElement;
import com.belrazo.binder.model.entity.Signature;
import com.belrazo.binder.mvp.annotation.signature.SignatureTypes;
import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class PageElementPresenter implements ElementPresenter, ElementService.PageListener {
    /**
     * Tag for every log line here and in the signature callback classes; it takes the simple name
     * of the ElementPresenter interface, not of this class.
     */
    static final String TAG = ElementPresenter.class.getSimpleName();
    /**
     * Set by attachPage and not null after it, because a null argument is replaced by an empty
     * Attachment.
     */
    private Attachment page;
    /**
     * Cache of the page's elements keyed by element id. The attachView subscription and
     * addElements fill it, removeElements trims it, detachView clears it and cleanup sets it to
     * null. Update, delete, sign, canModifyElement and fetchResourcePath look elements up here.
     */
    private Map<String, PageElement> elements = new HashMap<String, PageElement>();
    /**
     * Null until attachView and again after detachView, so callbacks check it before calling the
     * view.
     */
    ElementView view;
    /**
     * Created by attachPage; the signature callback classes reach it through the presenter, so it
     * has to stay set until their chains finish.
     */
    ElementService elementRepository;
    /**
     * Local path of the last downloaded page image; both download callbacks write it and showPage
     * reads it.
     */
    private String resourcePath;

    /**
     * Last SVG tag seen for each element id, used by updateElements to drop updates whose tag did
     * not change. Unlike elements, detachView does not clear it.
     */
    private Map<String, String> elementSvgTags = new HashMap<>();

    /**
     * Read only by isNetworkConnected; set through setContext and nulled by cleanup.
     */
    private Context context;

    /**
     * Loading comments
     */
    private void subscribeComments() {
        // Each call subscribes again through the repository, and the three comment listeners below
        // call it on every create, update and delete event, so the view is handed the list from
        // each response. Errors are only logged.
        elementRepository.subscribeComments(new BaseApi.Callback<List<Comment>>() {
            @Override
            public void onCompleted(List<Comment> response) {
                Log.d(TAG, "onCompleted() called with: response = {}", response);
                if (view != null) {
                    view.showComments(response);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "subscribeComments - onError() called with: errorCode = {}, message = {}",
                        errorCode, errorMessage);
            }
        });
    }

    /**
     * Call it last: it leaves elements, elementRepository and context null, and none of the other
     * methods recreate them.
     */
    @Override
    public void cleanup() {

        if (this.elementRepository != null) {
            this.elementRepository.cleanup();
            this.elementRepository = null;
        }
        this.elements = null;
        this.context = null;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Reuses resourcePath, so it shows something only after a download has set that path. Rotation
     * is reduced modulo 360 before the int cast, so 450 becomes 90; Java keeps the sign, so -90
     * stays -90. The last argument is false here, whereas downloadPage passes true.
     */
    @Override
    public void showPage() {
        // Show page when view is available and not in signature mode
        if (view != null
                && page.getPageCount() != 0
                && AnnotationManager.getInstance().getMode() == 0) {
            view.showPageImage(resourcePath, ((int) (page.getRotation() % 360)),
                    page.isDownloaded(),false);
        }
    }

    /**
     * Returns true only when a Wi-Fi network exists and is connected, so mobile data counts as not
     * connected here. Uses context, so setContext must come first.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetwork != null && wifiNetwork.isConnected();
    }

    /**
     * Has three outcomes. An empty page shows the empty-page view. A page that is not yet
     * downloaded is either downloaded at once or held behind a prompt. An already downloaded page
     * still goes through page.download to obtain its local path, and is shown with the final flag
     * false.
     */
    @Override
    public void loadPage() {
        if (page.getPageCount() == 0) {
            if (view != null) {
                view.showEmptyPage();
            }
            return;
        }

        // Downloads without asking when on Wi-Fi, when the page is local, when there is no
        // document, or when the document size is at most 2 * 1024 * 1024 = 2,097,152. For example,
        // off Wi-Fi, not local, with a document size of 3,000,000, every test fails: only
        // showDownloadPrompt(true) runs and no download starts here.
        if (!page.isDownloaded()) {
            // Prompt before downloading a large document when not on Wi-Fi
            if (isNetworkConnected() || page.isLocal() ||
                    (page.getDocument() == null || page.getDocument().getSize() <= 2 * 1024 * 1024)) {
                if (view != null) {
                    // The flag is false on this automatic path and true in the branch below, where
                    // nothing is fetched.
                    view.showDownloadPrompt(false);
                }
                downloadPage();
            } else if (view != null) {
                view.showDownloadPrompt(true);
            }
        }else {
            // Fetch the data directly
            view.showProgress();
            // The download call is reused to get the local path of a page that is already
            // downloaded; resourcePath is stored so that showPage can redraw later.
            page.download(new BaseEntity.EntityListener() {
                @Override
                public void onCompleted(String binderId, String path) {
                    resourcePath = path;
                    if (view != null) {
                        view.showPageImage(path, ((int) (page.getRotation() % 360)),
                                page.isDownloaded(),false);
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(String id, int errorCode, String errorMessage) {
                    Log.e(TAG, "onError() called with: errorCode = [" + errorCode + "], errorMessage = [" + errorMessage + "]");
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onProgress(String binderId, long progress, long max) {
                }
            });
        }
    }

    /**
     * Returns quietly when no page is attached. On success it stores the local path in
     * resourcePath and shows the image with the last flag true. On error it only logs and hides
     * progress, leaving resourcePath as it was. Progress events are ignored.
     */
    @Override
    public void downloadPage() {
        if (page == null) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        page.download(new BaseEntity.EntityListener() {
            @Override
            public void onCompleted(String binderId, String path) {
                resourcePath = path;
                if (view != null) {
                    view.showPageImage(path, ((int) (page.getRotation() % 360)),
                            page.isDownloaded(),true);
                    view.hideProgress();
                }
            }

            @Override
            public void onError(String id, int errorCode, String errorMessage) {
                Log.e(TAG, "onError() called with: errorCode = [" + errorCode + "], errorMessage = [" + errorMessage + "]");
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onProgress(String binderId, long progress, long max) {

            }
        });
    }

    /**
     * Drops elements whose SVG tag equals the cached tag for their id, records the new tags and
     * forwards only the rest. For example, with cache {a: t1}, incoming a with t1 and b with t2
     * gives one view call with [b] and cache {a: t1, b: t2}. If every element is unchanged the
     * view is not called, and the elements map itself is not refreshed here.
     */
    @Override
    public void updateElements(List<PageElement> elems) {
        Log.i(TAG, "onPageElementsUpdated called with: elements = {}", elems);
        List<PageElement> updateElems = new ArrayList<>();
        for (PageElement elem : elems) {
            // An id missing from the cache counts as changed and is added.
            if (elementSvgTags.containsKey(elem.getId()) &&
                    elementSvgTags.get(elem.getId()).equals(elem.getSvgTag())) {
                Log.w(TAG, "onPageElementsUpdated: the element svg tag was not updated {}", elem.getId());
                continue;
            }

            updateElems.add(elem);
            elementSvgTags.put(elem.getId(), elem.getSvgTag());
        }

        if (view != null && !updateElems.isEmpty()) {
            view.onElementsUpdated(updateElems);
        }
    }

    /**
     * All three comment events ignore the list they receive and resubscribe, so the view is
     * refreshed from the repository's response rather than from the event.
     */
    @Override
    public void onCommentsCreated(List<Comment> cmts) {
        subscribeComments();
    }

    /**
     * Shared error path for this class and the signature callbacks. Code 3000, which this class
     * passes when view.isOnline() is false, shows the network error; any other code shows the
     * generic error. With no view attached nothing happens, and the callback's onError is not
     * called either.
     */
    void reportError(int errorCode, String errorMessage, BaseApi.Callback<Void> callback) {
        if (view != null) {
            if (errorCode == 3000) {
                view.showNetworkError();
            } else {
                view.showError();
            }
            if (callback != null) {
                callback.onError(errorCode, errorMessage);
            }
        }
    }

    @Override
    public void onCommentsUpdated(List<Comment> cmts) {
        subscribeComments();
    }

    /**
     * Must run before attachView, which subscribes through the repository created here. A null
     * page is replaced by an empty Attachment for this class's own reads, while the repository is
     * attached to the argument as passed, with this presenter as its PageListener.
     */
    @Override
    public void attachPage(Attachment wm) {
        this.page = wm;
        if (this.page == null) {
            this.page = new Attachment();
        }
        this.elementRepository = new ElementServiceImpl();
        this.elementRepository.attach(wm, this);
        this.elementRepository.subscribe();
    }

    /**
     * Adds each created element to the map and records its SVG tag, so a later updateElements
     * carrying the same tag is dropped. It then forwards the whole list to the view without
     * checking whether it is empty.
     */
    @Override
    public void addElements(List<PageElement> elements) {
        Log.i(TAG, "onPageElementsCreated called with: elements = {}", elements);
        for (PageElement e : elements) {
            this.elements.put(e.getId(), e);
            elementSvgTags.put(e.getId(), e.getSvgTag());
        }

        if (view != null) {
            view.onElementsCreated(elements);
        }
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Subscribes to the page's elements and then to its comments, so both need the repository from
     * attachPage. Loaded elements go into both maps, and the view is called only for a non-empty
     * response.
     */
    @Override
    public void attachView(ElementView elementView) {
        this.view = elementView;
        this.elementRepository.subscribeElements(new BaseApi.Callback<List<PageElement>>() {
            @Override
            public void onCompleted(List<PageElement> response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                for (PageElement e : response) {
                    elements.put(e.getId(), e);
                    elementSvgTags.put(e.getId(), e.getSvgTag());
                }

                if (view != null && response != null && !response.isEmpty()) {
                    view.showElements(response);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "subscribeElements - onError called with: errorCode = {}, message = {}",
                        errorCode, errorMessage);
            }
        });
        this.subscribeComments();
    }

    /**
     * Clears the element map but not the SVG tag cache. After a reattach the loaded elements
     * refill the map, while tags that have not changed are still filtered out by updateElements.
     */
    @Override
    public void detachView() {
        elements.clear();
        this.view = null;
    }

    @Override
    public void onCommentsDeleted(List<Comment> cmts) {
        subscribeComments();
    }

    /**
     * Needs an attached view, since view.isOnline() is read directly; when offline it reports code
     * 3000. Signature types go through createSignatureElement with a SignatureCreateCallback,
     * which assigns or signs the new element depending on the mode. Other types call createElement
     * and, on success, tell the view to swap the local id for the service's id before completing
     * the callback with null.
     */
    @Override
    public void createElement(String id, String svgTag, int elementType, List<String> names, List<String> paths, BaseApi.Callback<Void> callback) {
        Log.d(TAG, "createElement() called with: id = [" + id + "], svgTag = [" + svgTag + "], elementType = [" + elementType + "], names = [" + names + "], paths = [" + paths + "]");

        // If offline, report network error.
        if (!view.isOnline()) {
            reportError(3000, null, callback);
            return;
        }

        if (SignatureTypes.isSignature(elementType)) {
            // Create signature element
            BaseMember assignee = AnnotationManager.getInstance().getCurrentUser();
            AnnotationManager.getInstance().getCurrentUser();
            elementRepository.createSignatureElement(svgTag, elementType,
                    new SignatureCreateCallback(this, id, assignee, names, svgTag, paths, callback));
        } else {
            // Create normal element
            elementRepository.createElement(svgTag, elementType, names, paths,
                    new BaseApi.Callback<PageElement>() {
                        @Override
                        public void onCompleted(PageElement response) {
                            Log.i(TAG, "createElement() - onCompleted called with: response = {}", response);
                            if (view != null) {
                                view.onElementCreated(id, response.getId());
                            }
                            if (callback != null) {
                                callback.onCompleted(null);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "createElement() - onError called with: errorCode = {}, message = {}",
                                    errorCode, errorMessage);
                            reportError(errorCode, errorMessage, callback);
                        }
                    });
        }
    }

    /**
     * Drops each element from both maps and tells the view; ids that are not present are simply
     * ignored by the removals.
     */
    @Override
    public void removeElements(List<PageElement> elements) {
        Log.i(TAG, "onPageElementsDeleted called with: elements = {}", elements);
        for (PageElement e : elements) {
            this.elements.remove(e.getId());
            elementSvgTags.remove(e.getId());
        }

        if (view != null) {
            view.onElementsDeleted(elements);
        }
    }

    /**
     * Needs an attached view for the online check. Signature elements branch on the annotation
     * manager mode: 1 updates the signature element with the filtered resources, 2 signs through
     * signElementOffline and 4 through signElement. Any other mode makes no call and never
     * completes the callback. Non-signature elements go to updateElement with the filtered lists.
     */
    @Override
    public void updateElement(final String id, final String svgTag, final int elementType, List<String> names, List<String> paths, BaseApi.Callback<Void> callback) {
        Log.i(TAG, "updateElement() called with: id = {}, svgTag = {}, elementType = {}, names = {}, paths = {}",
                id, svgTag, elementType, names, paths);

        // If offline, report network error.
        if (!view.isOnline()) {
            reportError(3000, null, callback);
            return;
        }

        // Remove invalid resources
        List<String> updatedNames = new ArrayList<>();
        List<String> updatedPaths = new ArrayList<>();
        // Paths and names are parallel lists. A path containing "binder.data" is kept only if it
        // also contains the SDK data path, and the name at the same index goes with it. For
        // example, paths [p0 with binder.data outside the data path, p1 without it] and names [n0,
        // n1] give [p1] and [n1]. If either list is null or empty, both results stay empty.
        if (paths != null && !paths.isEmpty() && names != null && !names.isEmpty()) {
            for (ListIterator<String> i = paths.listIterator(); i.hasNext(); ) {
                int idx = i.nextIndex();
                String resPath = i.next();
                if (resPath.contains("binder.data")) {
                    if (!resPath.contains(SdkProvider.getInstance().getDataPath())) {
                        continue;
                    }
                }

                updatedPaths.add(resPath);
                updatedNames.add(names.get(idx));
            }
        }

        Log.i(TAG, "After remove unnecessary resources: updateElement called with: id = {}, svgTag = {}, names = {}, paths = {}",
                id, svgTag, updatedNames, updatedPaths);

        if (SignatureTypes.isSignature(elementType)) {
            if (AnnotationManager.getInstance().getMode() == 1) {
                elementRepository.updateSignatureElement(elements.get(id), svgTag, updatedNames, updatedPaths, new BaseApi.Callback<Void>() {

                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "updateSignatureElement() - onCompleted called with: response = {}", response);
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "updateSignatureElement() - onError called with: errorCode = {}, message = {}",
                                errorCode, errorMessage);
                        reportError(errorCode, errorMessage, callback);
                    }
                });
            } else if (AnnotationManager.getInstance().getMode() == 2) {
                // The element must already be in the map, since its signature is read directly.
                // The annotation manager's signature data for this id is copied in before sending.
                // The first name and path come from the unfiltered lists; with no names both are
                // sent as null, and the view is not told the element was signed.
                final PageElement assignedElement = elements.get(id);
                final Signature signature = assignedElement.getSignature();
                signature.setSignatureData(AnnotationManager.getInstance().getSignatureData(id));
                if (names != null && names.size() > 0) {
                    elementRepository.signElementOffline(signature, svgTag, names.get(0), paths.get(0), new BaseApi.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "signElementOffline - onCompleted() called with: response = {}", response);
                            if (view != null) {
                                view.onSignatureSigned(signature.getId());
                            }
                            if (callback != null) {
                                callback.onCompleted(null);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "signElementOffline - onError() called with: errorCode = {}, message = {}",
                                    errorCode, errorMessage);
                            reportError(errorCode, errorMessage, callback);
                        }
                    });
                } else {
                    elementRepository.signElementOffline(signature, svgTag, null, null, new BaseApi.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "signElementOffline - onCompleted() called with: response = {}", response);
                            if (callback != null) {
                                callback.onCompleted(null);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "signElementOffline - onError() called with: errorCode = {}, message = {}",
                                    errorCode, errorMessage);
                            reportError(errorCode, errorMessage, callback);
                        }
                    });
                }
            } else if (AnnotationManager.getInstance().getMode() == 4) {
                // Sign digitally
                final PageElement assignedElement = elements.get(id);
                // Same flow as mode 2 but through signElement: the first unfiltered name and path
                // are sent, and onSignatureSigned fires only when a name was given.
                final Signature signature = assignedElement.getSignature();
                signature.setSignatureData(AnnotationManager.getInstance().getSignatureData(id));
                if (names != null && names.size() > 0) {
                    elementRepository.signElement(signature, svgTag, names.get(0), paths.get(0), new BaseApi.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "signElement - onCompleted() called with: response = {}", response);
                            if (view != null) {
                                view.onSignatureSigned(signature.getId());
                            }
                            if (callback != null) {
                                callback.onCompleted(null);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "signElement - onError() called with: errorCode = {}, message = {}",
                                    errorCode, errorMessage);
                            reportError(errorCode, errorMessage, callback);
                        }
                    });
                } else {
                    elementRepository.signElement(signature, svgTag, null, null, new BaseApi.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "signElement - onCompleted() called with: response = {}", response);
                            if (callback != null) {
                                callback.onCompleted(null);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "signElement - onError() called with: errorCode = {}, message = {}",
                                    errorCode, errorMessage);
                            reportError(errorCode, errorMessage, callback);
                        }
                    });
                }
            }
        } else {
            // The returned element is not stored here; on success the callback only receives null.
            elementRepository.updateElement(elements.get(id), svgTag, updatedNames, updatedPaths, new BaseApi.Callback<PageElement>() {
                @Override
                public void onCompleted(PageElement response) {
                    Log.i(TAG, "updateElement() - onCompleted called with: response = {}", response);
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "updateElement() - onError called with: errorCode = {}, message = {}",
                            errorCode, errorMessage);
                    reportError(errorCode, errorMessage, callback);
                }
            });
        }
    }

    /**
     * Deletes one signature element through the list-based deleteElements. On success it passes
     * the deleted element to view.onSignatureChanged before completing the callback.
     */
    private void deleteSignatureElement(final PageElement e, final BaseApi.Callback<Void> callback) {
        List<PageElement> elementList = new ArrayList<>(1);
        elementList.add(e);
        this.elementRepository.deleteElements(elementList, new BaseApi.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "deleteSignatureElements() - onCompleted called with: response = {}", response);
                if (view != null) {
                    view.onSignatureChanged(e);
                }
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "deleteSignatureElements() - onError called with: errorCode = {}, message = {}",
                        errorCode, errorMessage);
                reportError(errorCode, errorMessage, callback);
            }
        });
    }

    /**
     * Needs an attached view for the online check. When the id is not in the element map it does
     * nothing and never calls the callback. In mode 1 a signature is first unassigned, and deleted
     * only after that succeeds; in other modes it is deleted directly.
     */
    @Override
    public void deleteElement(final String id, int elementType, final BaseApi.Callback<Void> callback) {
        Log.i(TAG, "deleteElement() called with: id = {}, elementType = {}", id, elementType);

        // If offline, report network error.
        if (!view.isOnline()) {
            reportError(3000, null, callback);
            return;
        }

        if (elements.containsKey(id)) {
            if (SignatureTypes.isSignature(elementType)) {
                if (AnnotationManager.getInstance().getMode() == 1) {
                    this.elementRepository.unassignSignatureElement(this.elements.get(id),
                            new BaseApi.Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    Log.i(TAG, "unassignSignatureElement - onCompleted() called with: response = {}", response);
                                    // The element is looked up again when the unassign reply
                                    // arrives, so the map must still hold the id at that point.
                                    deleteSignatureElement(elements.get(id), callback);
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    Log.e(TAG, "unassignSignatureElement - onError() called with: errorCode = {}, message = {}",
                                            errorCode, errorMessage);
                                    reportError(errorCode, errorMessage, callback);
                                }
                            });
                } else {
                    deleteSignatureElement(elements.get(id), callback);
                }
            } else {
                this.elementRepository.deleteElement(this.elements.get(id),
                        new BaseApi.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                Log.i(TAG, "deleteElement() - onCompleted called with: response = {}", response);
                                if (callback != null) {
                                    callback.onCompleted(null);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(TAG, "deleteElement() - onError called with: errorCode = {}, message = {}",
                                        errorCode, errorMessage);
                                reportError(errorCode, errorMessage, callback);
                            }
                        });
            }
        }
    }

    /**
     * The binderId argument is the key into the element map, so it must name an element currently
     * in the map. The element's own fetch result or error is relayed to the callback, which must
     * be non-null.
     */
    @Override
    public void fetchResourcePath(String binderId, String url, final BaseApi.Callback<String> callback) {
        Log.d(TAG, "fetchResourcePath() called with: id = [" + binderId + "], name = [" + url + "]");
        this.elements.get(binderId).fetchResourcePath(url, new BaseApi.Callback<String>() {
            @Override
            public void onCompleted(String response) {
                callback.onCompleted(response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "fetchResourcePath: onError() called with: errorCode = {}, message = {}",
                        errorCode, errorMessage);
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    /**
     * Offline always gives false. Otherwise, ids not in the map and all signature elements are
     * modifiable, and other elements only when they have no creator or the creator is the current
     * user. For example, an online element created by another member gives false.
     */
    @Override
    public boolean canModifyElement(String elementId) {
        // If offline, return directly.
        if (!view.isOnline()) {
            return false;
        }

        PageElement elem = elements.get(elementId);
        if (elem == null) {
            return true;
        }
        if (SignatureTypes.isSignature(elem.getElementType())) {
            // For signature element
            return true;
        }
        BaseMember creator = elem.getCreator();
        // We can update element created by ourself
        return creator == null || creator.isMyself();
    }

}
