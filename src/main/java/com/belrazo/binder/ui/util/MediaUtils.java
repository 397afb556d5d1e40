package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.Document;

/**
 * What can be done with a document's media.
 */
public class MediaUtils {

    /** A document that has its content (converted, not empty) can be downloaded. */
    public static boolean isDownloadable(Document document) {
        return document != null && !document.isConverting() && !document.isEmpty();
    }

    /** A document that is not being converted can be deleted. */
    public static boolean isDeletable(Document document) {
        return document != null && !document.isConverting();
    }
}
