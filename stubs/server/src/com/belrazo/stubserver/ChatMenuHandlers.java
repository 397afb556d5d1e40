// Stand-in for the app's server: the folders of a binder, where the chat's message menu saves files.
package com.belrazo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.belrazo.stubserver.BinderUiHandlers.memberBinder;
import static com.belrazo.stubserver.State.arr;
import static com.belrazo.stubserver.State.str;

/**
 * RETRIEVE_LIST "folders" (object_id = a binder the user is a member of): the binder's folders,
 * "folders": [{id}] with each folder (id, name) as an item of the binder. A file goes in a folder
 * by its parent_id (COPY_FILES parent_id, RETRIEVE_LIST "files" parent_id).
 */
final class ChatMenuHandlers {
    private ChatMenuHandlers() {
    }

    static void register(StubServer s) {
        s.registerList("folders", ChatMenuHandlers::folders);
    }

    private static void folders(Call c) throws StubServer.Fail {
        JsonObject b = memberBinder(c, c.objectId);
        String bid = str(b, "id");
        JsonArray ids = new JsonArray();
        for (JsonElement e : arr(b, "_folders")) {
            JsonObject folder = e.getAsJsonObject();
            JsonObject id = new JsonObject();
            id.addProperty("id", str(folder, "id"));
            ids.add(id);
            c.objects.add(bid, str(folder, "id"), folder);
        }
        c.data().add("folders", ids);
    }
}
