/*
 * Turns favorites responses from the server into ChatMessage entries and keeps them in caches
 * inherited from SyncTask. loadFavorites builds the full list for a one-off request and hands it
 * to a callback. applyFavoriteChanges reads a per-item operation and reports added, updated and
 * deleted entries to the shared favoritesListener. Both methods key feedCache by the favorite id
 * joined with the client's last_feed property for that id. They record that value in lastFeedIds
 * so that a later delete can rebuild the same key.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.ResponseStatus;
import com.belrazo.util.Log;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FavoritesSync extends SyncTask {
    private static final String TAG = SyncTask.class.getSimpleName();

    @Override // com.belrazo.binder.service.SyncTask
    protected void loadFavorites(ResponseStatus status, BaseApi.Callback<List<ChatMessage>> callback) {
        // A null status logs a warning and returns without calling the callback, so the caller
        // hears nothing in that case.
        if (status == null) {
            Log.w(TAG, "no response");
        } else if (status.getCode() == ResponseStatus.Code.SUCCESS) {
            List<ChatMessage> feeds = new ArrayList<>();
            DataNode res = status.getContent();
            if (res != null) {
                List<DataNode> favorites = res.getNodes("favorites");
                if (favorites != null && !favorites.isEmpty()) {
                    Iterator<DataNode> it2 = favorites.iterator();
                    while (it2.hasNext()) {
                        DataNode jsonFav = it2.next();
                        String fid = jsonFav.getString("id");
                        // Cache key example: favorite id "f1" with last_feed "42" gives the key
                        // "f142". A repeat of the same pair reuses the cached entry instead of
                        // creating a second one.
                        String nid = this.client.getProperty(fid, "", "last_feed");
                        ChatMessage feed = this.feedCache.get(fid + nid);
                        if (feed == null) {
                            feed = new ChatMessage();
                            feed.setObjectId(fid);
                            feed.setId(nid);
                            this.feedCache.put(fid + nid, feed);
                            // lastFeedIds is written only when a new entry is created, so an entry
                            // found in the cache leaves the recorded value unchanged.
                            this.lastFeedIds.put(fid, nid);
                        }
                        feeds.add(feed);
                    }
                }
            }
            // A success with no content or no favorites still completes with an empty list.
            if (callback != null) {
                callback.onCompleted(feeds);
            }
        } else if (callback != null) {
            callback.onError(status.getErrorCode(), status.getErrorMessage());
        }
    }

    /**
     * Unlike loadFavorites, this drops a failing status with no listener call, and it skips any
     * item whose operation value is not ADD, UPDATE or DELETE.
     */
    @Override // com.belrazo.binder.service.SyncTask
    protected void applyFavoriteChanges(ResponseStatus status) {
        List<ChatMessage> addFeeds;
        List<ChatMessage> updateFeeds;
        List<ChatMessage> removeFeeds;
        List<DataNode> favorites;
        if (status == null) {
            Log.w(TAG, "no response");
        } else if (status.getCode() == ResponseStatus.Code.SUCCESS) {
            DataNode res = status.getContent();
            // The three lists start null and are created only when an item of their kind appears,
            // so an empty batch fires no listener call.
            if (res == null || (favorites = res.getNodes("favorites")) == null || favorites.isEmpty()) {
                addFeeds = null;
                updateFeeds = null;
                removeFeeds = null;
            } else {
                List<ChatMessage> addFeeds2 = null;
                List<ChatMessage> updateFeeds2 = null;
                List<ChatMessage> removeFeeds2 = null;
                Iterator<DataNode> it2 = favorites.iterator();
                while (it2.hasNext()) {
                    DataNode jsonFav = it2.next();
                    String fid = jsonFav.getString("id");
                    String nid = this.client.getProperty(fid, "", "last_feed");
                    String operation = jsonFav.getString("operation");
                    if ("ADD".equals(operation)) {
                        ChatMessage feed = this.feedCache.get(fid + nid);
                        if (feed == null) {
                            feed = new ChatMessage();
                            feed.setObjectId(fid);
                            feed.setId(nid);
                            this.feedCache.put(fid + nid, feed);
                            this.lastFeedIds.put(fid, nid);
                        }
                        if (addFeeds2 == null) {
                            addFeeds2 = new ArrayList<>();
                        }
                        addFeeds2.add(feed);
                    } else if ("UPDATE".equals(operation)) {
                        ChatMessage feed2 = this.feedCache.get(fid + nid);
                        // An UPDATE for an entry that is not already cached is ignored; no new
                        // entry is created.
                        if (feed2 != null) {
                            if (updateFeeds2 == null) {
                                updateFeeds2 = new ArrayList<>();
                            }
                            updateFeeds2.add(feed2);
                        }
                    } else if ("DELETE".equals(operation)) {
                        // DELETE looks up the last_feed value recorded when the entry was added,
                        // not the current property, so the key matches the one used at insert
                        // time. With no recorded value, nothing is removed or reported.
                        String nid2 = this.lastFeedIds.remove(fid);
                        if (!StringUtils.isEmpty(nid2)) {
                            ChatMessage feed3 = this.feedCache.remove(fid + nid2);
                            if (feed3 != null) {
                                if (removeFeeds2 == null) {
                                    removeFeeds2 = new ArrayList<>();
                                }
                                removeFeeds2.add(feed3);
                            }
                        }
                    }
                }
                addFeeds = addFeeds2;
                updateFeeds = updateFeeds2;
                removeFeeds = removeFeeds2;
            }
            // Listeners fire in a fixed order: additions, then updates, then deletions. With no
            // listener set, the caches are still changed.
            if (this.favoritesListener != null) {
                if (addFeeds != null && !addFeeds.isEmpty()) {
                    this.favoritesListener.onFavoritesAdded(addFeeds);
                }
                if (updateFeeds != null && !updateFeeds.isEmpty()) {
                    this.favoritesListener.onFavoritesUpdated(updateFeeds);
                }
                if (removeFeeds != null && !removeFeeds.isEmpty()) {
                    this.favoritesListener.onFavoritesDeleted(removeFeeds);
                }
            }
        }
    }
}
