// Stand-in for the app's server: moving a binder's files between its folders, as the chat's
// message menu asks.
package com.belrazo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.belrazo.stubserver.BinderUiHandlers.memberBinder;
import static com.belrazo.stubserver.BinderUiHandlers.ops;
import static com.belrazo.stubserver.State.arr;
import static com.belrazo.stubserver.State.str;

/**
 * MOVE_FILES (object_id = a binder the user is a member of; file_ids[], parent_id?): each file of
 * the binder goes in the folder parent_id (without it, the binder's top level); 404 for a file the
 * binder doesn't hold. Each move is pushed UPDATE on files:<binder>.
 */
final class ChatMoveHandlers {
    private ChatMoveHandlers() {
    }

    static void register(StubServer s) {
        s.register("MOVE_FILES", ChatMoveHandlers::moveFiles);
    }

    private static void moveFiles(Call c) throws StubServer.Fail {
        JsonObject b = memberBinder(c, c.objectId);
        JsonArray fileIds = c.array("file_ids");
        if (fileIds.size() == 0) {
            throw new StubServer.Fail(400, "no file_ids");
        }
        String parent = c.str("parent_id");
        for (JsonElement id : fileIds) {
            JsonObject file = null;
            for (JsonElement e : arr(b, "_files")) {
                if (id.getAsString().equals(str(e.getAsJsonObject(), "id"))) {
                    file = e.getAsJsonObject();
                    break;
                }
            }
            if (file == null) {
                throw new StubServer.Fail(404, "no file " + id.getAsString());
            }
            if (parent != null) {
                file.addProperty("parent_id", parent);
            } else {
                file.remove("parent_id");
            }
            file.addProperty("updated_time", System.currentTimeMillis());
            c.publish("files:" + c.objectId, ops("files", id.getAsString(), "UPDATE"),
                    new ObjectList().add(c.objectId, id.getAsString(), file));
        }
    }
}
