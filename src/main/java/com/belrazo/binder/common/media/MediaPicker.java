package com.belrazo.binder.common.media;

import java.util.Map;

/**
 * What the media picker hands back.
 */
public class MediaPicker {

    /**
     * A picked image: the file to upload, its size, a preview, the picked original and whether
     * that is uploaded too; extras are tags of the file (e.g. a location).
     */
    public static class PickedImage {
        public String path;
        public String originalPath;
        public String previewPath;
        public long width;
        public long height;
        public boolean keepOriginal;
        public Map<String, String> extras;
    }

    /**
     * A picked video: the file, its size, a frame to show before it plays, a thumbnail and its
     * length in milliseconds.
     */
    public static class VideoInfo {
        public String path;
        public long width;
        public long height;
        public String backgroundPath;
        public String thumbnailPath;
        public long length;
    }
}
