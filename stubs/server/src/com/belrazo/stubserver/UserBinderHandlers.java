// Stand-in for the app's server: one binder as its member sees it.
package com.belrazo.stubserver;

import com.google.gson.JsonObject;

/**
 * RETRIEVE_USER_BINDER: object_id = the user, item_id = the binder. A binder the logged-in user is
 * not a member of is answered 404, like an unknown one; the binder's properties go to the client's
 * store as an item of the user's object, and as the binder's own object (ConversationHandlers).
 */
final class UserBinderHandlers {
    private UserBinderHandlers() {
    }

    static void register(StubServer s) {
        s.register("RETRIEVE_USER_BINDER", UserBinderHandlers::retrieve);
    }

    private static void retrieve(Call c) throws StubServer.Fail {
        String me = c.meId();
        JsonObject binder = c.itemId == null ? null : c.state.binders.get(c.itemId);
        if (binder == null || !State.contains(State.arr(binder, "_members"), me)) {
            throw new StubServer.Fail(404, "no binder " + c.itemId);
        }
        c.objects.add(me, c.itemId, binder);
        c.objects.add(me, c.itemId, ChatHandlers.unread(binder, me));
        ConversationHandlers.binderObjects(c.state, c.objects, binder, me);
        c.subscribeTo("binder:" + c.itemId);
    }
}
