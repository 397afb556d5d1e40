package com.belrazo.sdk.chat.model;

import java.util.List;

/**
 * Files the user picked to upload into a chat, for the host app to upload: the binder's
 * sequence and the local paths.
 */
public class UploadFilesData {

    private final long binderSequence;
    private final List<String> paths;

    public UploadFilesData(long binderSequence, List<String> paths) {
        this.binderSequence = binderSequence;
        this.paths = paths;
    }

    public long getBinderSequence() {
        return binderSequence;
    }

    public List<String> getPaths() {
        return paths;
    }
}
