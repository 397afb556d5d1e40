/*
 * Sends a board-content search for the id of a UserBinder or BinderObject and turns the reply into
 * lightweight entities. searchContent fixes the window to the first 100 results and delegates to
 * search. search resolves the id, builds a SEARCH_BOARD_CONTENT request and sends it through the
 * client obtained from SdkProvider. The response handler sorts the returned ids into four lists
 * and passes them, with the original keyword, to the caller's callback.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.IsdkClient;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseStatus;
import com.belrazo.util.Log;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SearchServiceImpl implements SearchService {
    private static final String TAG = "r";
    /**
     * Fetched once, when the instance is created, so every search from this instance goes through
     * the same client.
     */
    private IsdkClient client = SdkProvider.getClient();

    @Override // com.belrazo.binder.service.SearchService
    public <T extends BaseEntity> void searchContent(String keyword, T search, SearchService.SearchCallback callback) {
        // A from of 0 and a size of 100 ask for the first hundred hits. Callers that need paging
        // call search directly.
        search(keyword, search, 0, 100, callback);
    }

    /**
     * from is sent as from_index and size as size. Neither is checked here, so their valid ranges
     * are whatever the server accepts.
     */
    public <T extends BaseEntity> void search(String keyword, T search, int from, int size, final SearchService.SearchCallback callback) {
        String id = null;
        // Any other entity type, or a null argument, leaves id null and takes the empty-results
        // path below.
        if (search instanceof UserBinder) {
            id = ((UserBinder) search).getBinderId();
        } else if (search instanceof BinderObject) {
            id = ((BinderObject) search).getObjectId();
        }
        // With no id to search in, the callback gets empty results and no request is sent.
        if (StringUtils.isEmpty(id)) {
            Log.w(TAG, "search(), no object!");
            if (callback != null) {
                callback.onSearchResults(new ArrayList<ChatMessage>(), new ArrayList<Attachment>(),
                        new ArrayList<BinderFile>(), new ArrayList<BinderTodo>(), keyword);
            }
            return;
        }
        Request req = new Request("SEARCH_BOARD_CONTENT");
        // A fresh random UUID on each call gives every request its own id.
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(id);
        req.addParam("keyword", keyword);
        req.addParam("from_index", Integer.valueOf(from));
        req.addParam("size", Integer.valueOf(size));
        Log.i(TAG, "search(), req={}", req);
        // The handler needs an effectively final copy of the id to stamp onto each result.
        final String id2 = id;
        this.client.sendRequest(req, new IsdkClient.ResponseHandler() {
            @Override // com.belrazo.isdk.IsdkClient.ResponseHandler
            public void onResponse(ResponseStatus status, String requestId) {
                ChatMessage message;
                Attachment page;
                BinderFile file;
                BinderTodo todo;
                // Each result carries only its own id and the searched object's id; its other
                // fields are left as its constructor sets them.
                if (status.getCode() == ResponseStatus.Code.SUCCESS) {
                    List<ChatMessage> feeds = new ArrayList<>();
                    List<Attachment> pages = new ArrayList<>();
                    List<BinderTodo> todos = new ArrayList<>();
                    List<BinderFile> files = new ArrayList<>();
                    DataNode res = status.getContent();
                    // A missing content node, or a missing list within it, yields empty lists
                    // rather than null, so on success the callback gets four non-null lists.
                    if (res != null) {
                        List<DataNode> jfeeds = res.getNodes("feeds");
                        if (jfeeds != null) {
                            for (DataNode jfeed : jfeeds) {
                                String obj_id = jfeed.getString("id");
                                message = new ChatMessage();
                                message.setId(obj_id);
                                message.setObjectId(id2);
                                feeds.add(message);
                            }
                        }
                        List<DataNode> jpages = res.getNodes("pages");
                        if (jpages != null) {
                            for (DataNode jfeed2 : jpages) {
                                String obj_id2 = jfeed2.getString("id");
                                page = new Attachment();
                                page.setId(obj_id2);
                                page.setObjectId(id2);
                                pages.add(page);
                            }
                        }
                        List<DataNode> jfiles = res.getNodes("files");
                        if (jfiles != null) {
                            for (DataNode jfeed3 : jfiles) {
                                String obj_id3 = jfeed3.getString("id");
                                file = new BinderFile();
                                file.setId(obj_id3);
                                file.setObjectId(id2);
                                files.add(file);
                            }
                        }
                        List<DataNode> jtodos = res.getNodes("todos");
                        if (jtodos != null) {
                            for (DataNode jfeed4 : jtodos) {
                                String obj_id4 = jfeed4.getString("id");
                                todo = new BinderTodo();
                                todo.setId(obj_id4);
                                todo.setObjectId(id2);
                                todos.add(todo);
                            }
                        }
                    }
                    if (callback != null) {
                        // The keyword is passed back unchanged so that the caller can match these
                        // results to the query that produced them.
                        callback.onSearchResults(feeds, pages, files, todos, keyword);
                    }
                } else if (callback != null) {
                    // A failure status skips parsing and reports the server's error code and
                    // message instead.
                    callback.onError(status.getErrorCode(), status.getErrorMessage());
                }
            }
        });
    }
}
