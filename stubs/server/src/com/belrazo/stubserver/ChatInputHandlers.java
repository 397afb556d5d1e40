// Stand-in for the app's server: what the chat's input sends besides a plain text: a typing
// notice passed to the binder's members, and a text message's reply parent and mentions.
package com.belrazo.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.belrazo.stubserver.BinderUiHandlers.ops;
import static com.belrazo.stubserver.State.arr;
import static com.belrazo.stubserver.State.contains;
import static com.belrazo.stubserver.State.str;

/**
 * SET_TYPING (object_id = a binder the user is a member of; is_typing): pushed on feeds:<binder>
 * as {"typing": {"user_id", "is_typing"}}, to every client with the binder's feeds open.
 * CREATE_COMMENT (PeopleHandlers) keeps its parent (the feed replied to, of the same binder, 404
 * else) and mentioned_user_ids; each mentioned member gets the feed in its mentions list
 * (RETRIEVE_LIST "mentionmes"), pushed on mentionmes:<user>.
 */
final class ChatInputHandlers {
    private ChatInputHandlers() {
    }

    static void register(StubServer s) {
        s.register("SET_TYPING", ChatInputHandlers::setTyping);
    }

    private static void setTyping(Call c) throws StubServer.Fail {
        JsonObject b = c.state.binders.get(c.objectId);
        if (b == null || !contains(arr(b, "_members"), c.meId())) {
            throw new StubServer.Fail(404, "no binder " + c.objectId);
        }
        JsonObject typing = new JsonObject();
        typing.addProperty("user_id", c.meId());
        typing.addProperty("is_typing", c.bool("is_typing"));
        JsonObject push = new JsonObject();
        push.add("typing", typing);
        c.publish("feeds:" + str(b, "id"), push, new ObjectList());
    }

    /** The new feed's parent and mentions from the request (before it is stored and pushed). */
    static void commentExtras(Call c, JsonObject b, JsonObject feed) throws StubServer.Fail {
        String parent = c.str("parent");
        if (parent != null) {
            boolean found = false;
            for (JsonElement e : arr(b, "_feeds")) {
                found |= parent.equals(str(e.getAsJsonObject(), "id"));
            }
            if (!found) {
                throw new StubServer.Fail(404, "no feed " + parent);
            }
            feed.addProperty("parent", parent);
        }
        if (c.get("mentioned_user_ids") == null) {
            return;
        }
        feed.add("mentioned_user_ids", c.array("mentioned_user_ids"));
        for (JsonElement id : c.array("mentioned_user_ids")) {
            String userId = id.getAsString();
            JsonObject user = c.state.users.get(userId);
            if (user == null || !contains(arr(b, "_members"), userId)) {
                continue;
            }
            JsonObject mention = feed.deepCopy();
            mention.addProperty("binder_id", str(b, "id"));
            arr(user, "_mentionmes").add(mention);
            c.publish("mentionmes:" + userId, ops("mentionmes", str(feed, "id"), "ADD"),
                    new ObjectList().add(userId, str(feed, "id"), mention));
        }
    }
}
