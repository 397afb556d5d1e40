package com.belrazo.binder.model.entity;

import com.belrazo.binder.core.PropertyUploadCallback;
import com.belrazo.binder.service.BaseApi;

import java.util.UUID;

/**
 * An annotation element drawn on a page (item of the binder's object): its SVG, its type, its
 * creator and, for a signature element, its signature.
 */
public class PageElement extends BaseEntity {

    public String getSvgTag() {
        return getStringProperty("svg_tag");
    }

    public int getElementType() {
        return getIntProperty("type");
    }

    public BaseMember getCreator() {
        String creatorId = getStringProperty("creator");
        if (creatorId == null || creatorId.isEmpty()) {
            return null;
        }
        BinderMember creator = new BinderMember();
        creator.setObjectId(objectId);
        creator.setId(creatorId);
        return creator;
    }

    public Signature getSignature() {
        Signature signature = new Signature();
        signature.setObjectId(objectId);
        signature.setId(id);
        return signature;
    }

    /** Downloads a resource the element's SVG names and hands on its local path. */
    public void fetchResourcePath(String url, final BaseApi.Callback<String> callback) {
        requestProperty(url, UUID.randomUUID().toString(), new PropertyUploadCallback(url, new EntityListener() {
            @Override
            public void onCompleted(String requestId, String path) {
                if (callback != null) {
                    callback.onCompleted(path);
                }
            }

            @Override
            public void onError(String requestId, int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }

            @Override
            public void onProgress(String requestId, long progress, long total) {
            }
        }));
    }
}
