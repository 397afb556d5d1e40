package com.belrazo.binder.service;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.isdk.SdkConnection;
import com.belrazo.isdk.protocol.ResponseStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A unit of list or upload work. FavoritesSync keeps the favorites through the two hooks and the
 * caches below; an upload carries the ids that GET_UPLOAD_FEED_ID hands out.
 */
public class SyncTask {

    /**
     * Favorite changes, one batch per kind.
     */
    public interface FavoritesListener {
        void onFavoritesAdded(List<ChatMessage> feeds);

        void onFavoritesUpdated(List<ChatMessage> feeds);

        void onFavoritesDeleted(List<ChatMessage> feeds);
    }

    public String uploadId;
    public String uploadFileId;

    protected final SdkConnection client;
    protected final Map<String, ChatMessage> feedCache = new HashMap<>();
    protected final Map<String, String> lastFeedIds = new HashMap<>();
    protected FavoritesListener favoritesListener;

    public SyncTask() {
        this.client = SdkProvider.getClient();
    }

    protected void loadFavorites(ResponseStatus status, BaseApi.Callback<List<ChatMessage>> callback) {
    }

    protected void applyFavoriteChanges(ResponseStatus status) {
    }
}
