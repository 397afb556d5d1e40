// Stand-in for the app's server: the items a chat's feeds hold (pages, documents, contact cards,
// files, links, audio), sent with the feeds for the client's store.
package com.belrazo.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * RETRIEVE_LIST "feeds" of a binder answers, besides its feeds (ChatHandlers), the binder's items
 * ("_items": documents, pages, contact cards, files, links, audio) and files ("_files") that feeds
 * name by item id ("document", "contact", "files", "attachments", "file"), as items of the binder.
 */
final class ChatItemsHandlers {
    private ChatItemsHandlers() {
    }

    static void register(StubServer s) {
        final StubServer.Handler feeds = s.list("feeds");
        s.registerList("feeds", c -> {
            feeds.handle(c);
            JsonObject b = c.objectId == null ? null : c.state.binders.get(c.objectId);
            if (b != null) {
                for (String items : new String[] {"_items", "_files"}) {
                    for (JsonElement e : State.arr(b, items)) {
                        c.objects.add(c.objectId, State.str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
                    }
                }
            }
        });
    }
}
