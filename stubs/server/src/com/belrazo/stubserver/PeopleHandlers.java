// Stand-in for the app's server: looking a user up by e-mail and posting a text message to a binder.
package com.belrazo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static com.belrazo.stubserver.State.arr;
import static com.belrazo.stubserver.State.contains;
import static com.belrazo.stubserver.State.str;

/** Request types of the invite-a-client screens (RelationApi, ChatServiceImpl, MessageInteractorImpl). */
final class PeopleHandlers {
    private PeopleHandlers() {
    }

    static void register(StubServer s) {
        s.register("READ_USER_BY_EMAIL", PeopleHandlers::readUserByEmail);
        s.register("CREATE_COMMENT", PeopleHandlers::createComment);
    }

    /** 404: no user has that e-mail. The user's record comes as an item of the caller's object. */
    private static void readUserByEmail(Call c) throws StubServer.Fail {
        String me = c.meId();
        JsonObject user = c.state.userByEmail(c.need("email"));
        if (user == null) {
            throw new StubServer.Fail(404, "no user " + c.str("email"));
        }
        String userId = str(user, "id");
        c.objects.add(me, userId, user);
        c.data().addProperty("user_id", userId);
    }

    /** A text message of the caller in a binder it is a member of; pushed on feeds:<binder>. */
    private static void createComment(Call c) throws StubServer.Fail {
        String me = c.meId();
        JsonObject b = c.state.binders.get(c.objectId);
        if (b == null || !contains(arr(b, "_members"), me)) {
            throw new StubServer.Fail(404, "no binder " + c.objectId);
        }
        String bid = str(b, "id");
        JsonObject feed = new JsonObject();
        String feedId = c.state.newId("F");
        feed.addProperty("id", feedId);
        feed.addProperty("type", "COMMENT");
        feed.addProperty("actor", me);
        feed.addProperty("text", c.need("text"));
        feed.addProperty("created_time", System.currentTimeMillis());
        arr(b, "_feeds").add(feed);
        JsonArray ops = new JsonArray();
        ops.add(ProfileHandlers.op(feedId, "ADD"));
        JsonObject data = new JsonObject();
        data.add("feeds", ops);
        c.publish("feeds:" + bid, data, new ObjectList().add(bid, feedId, feed));
        c.data().addProperty("feed_id", feedId);
    }
}
