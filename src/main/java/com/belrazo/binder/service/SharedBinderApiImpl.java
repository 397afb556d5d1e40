/*
 * Requests the boards shared for the user passed to init and answers with one Binder3 per returned
 * board id. Each Binder3 carries only that id and the logged-in user's id as its object id. init
 * must run before fetchSharedBinders, which reads both stored fields. Nothing is cached between
 * fetches, so cleanup has nothing to release.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.User;
import com.belrazo.isdk.BinderSdk;
import com.belrazo.isdk.protocol.ContentNode;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SharedBinderApiImpl implements SharedBinderApi {

    private static final String TAG = "o0";
    /**
     * User whose id goes in the user_id data item; the request's object id is the logged-in user
     * from sdk instead.
     */
    protected User binder;
    private BinderSdk sdk;

    public SharedBinderApiImpl() {
    }

    @Override
    public void fetchSharedBinders(Callback<List<Binder3>> cb) {
        Request request = new Request("RETRIEVE_SHARED_BOARDS");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());
        request.addDataItem("user_id", binder.getUserId());

        Log.d(TAG, "fetchSharedBinders(), request={}", request);
        sdk.sendRequest(request, new BinderSdk.OnResponseListener() {
            @Override
            public void onResponse(Response status, String message) {
                Log.d(TAG, "fetchSharedBinders(), response={}", status);
                if (status.getStatus() == Response.Status.SUCCESS) {
                    ContentNode content = status.getContent();
                    List<Binder3> binders = new ArrayList<>();
                    // Missing content or no boards children gives an empty list, so a successful
                    // reply always reaches the callback with a non-null list.
                    List<ContentNode> boards = content != null ? content.getChildren("boards") : null;
                    if (boards != null) {
                        for (ContentNode board : boards) {
                            String id = board.getStringValue("id");
                            // The local binder shadows the field, which is left unchanged here.
                            Binder3 binder = new Binder3();
                            binder.setId(id);
                            binder.setObjectId(sdk.getUserId());
                            binders.add(binder);
                        }
                    }
                    if (cb != null) {
                        cb.onCompleted(binders);
                    }
                } else {
                    if (cb != null) {
                        cb.onError(status.getErrorCode(), status.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void init(BinderSdk sdk, User binder) {
        this.sdk = sdk;
        this.binder = binder;
    }

    @Override
    public void cleanup() {
    }
}
