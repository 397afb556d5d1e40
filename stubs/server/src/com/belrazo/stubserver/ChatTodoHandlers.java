// Stand-in for the app's server: a comment on a to-do shows in its binder's chat.
package com.belrazo.stubserver;

import com.google.gson.JsonObject;

import static com.belrazo.stubserver.BinderUiHandlers.ops;
import static com.belrazo.stubserver.State.arr;

/**
 * CREATE_TODO_COMMENT (object_id = binder, item_id = to-do; BinderUiHandlers keeps the comment)
 * also adds a feed to the binder: feed_type 15 (a reply on a to-do) with the comment's text,
 * naming the to-do ("todo") and the comment ("todo_comment"); pushed on feeds:<binder> as a sent
 * message is, and counted unread for the other members.
 */
final class ChatTodoHandlers {
    private ChatTodoHandlers() {
    }

    static void register(StubServer s) {
        s.register("CREATE_TODO_COMMENT", ChatTodoHandlers::createComment);
    }

    private static void createComment(Call c) throws StubServer.Fail {
        BinderUiHandlers.createComment(c);
        JsonObject b = c.state.binder(c.objectId);
        String feedId = c.state.newId("F");
        JsonObject feed = new JsonObject();
        feed.addProperty("id", feedId);
        feed.addProperty("type", "FEED");
        feed.addProperty("feed_type", 15);
        feed.addProperty("actor", c.meId());
        feed.addProperty("text", c.need("text"));
        feed.addProperty("todo", c.itemId);
        feed.add("todo_comment", c.data().get("comment_id"));
        feed.addProperty("created_time", System.currentTimeMillis());
        feed.addProperty("sequence", arr(b, "_feeds").size() + 1);
        arr(b, "_feeds").add(feed);
        HomeHandlers.feedAdded(c, b, c.meId());
        c.publish("feeds:" + c.objectId, ops("feeds", feedId, "ADD"), new ObjectList().add(c.objectId, feedId, feed));
    }
}
