package com.belrazo.binder.core.share;

/**
 * Content shared into a meet beside files and boards: a clip (a recorded video) or an item of a
 * binder.
 */
public class ShareContent {

    /** A recorded clip: its file and length in milliseconds. */
    public static class Clip {
        public String path;
        public long length;
    }

    /** An item of a binder. */
    public static class Item {
        public String binderId;
        public String itemId;
    }
}
