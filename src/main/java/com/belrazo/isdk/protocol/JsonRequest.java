package com.belrazo.isdk.protocol;

/** A request that writes its fields with addData; sent through SdkClient.sendRequest. */
public class JsonRequest extends Request {
    public JsonRequest(String type) {
        super(type);
    }

    public void addData(String key, Object value) {
        addDataItem(key, value);
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setNeedUpload(boolean needUpload) {
        this.needUpload = needUpload;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
