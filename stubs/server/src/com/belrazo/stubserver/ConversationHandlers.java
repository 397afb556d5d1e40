// Stand-in for the app's server: the settings a user keeps for one conversation.
package com.belrazo.stubserver;

import com.google.gson.JsonObject;

/**
 * UPDATE_BINDER_NOTIFICATION_LEVEL (object_id = the user, item_id = a binder the user is a member
 * of; data notification_level): keeps the user's level for the binder and answers the binder's
 * entry in the user's list with "notification_level".
 */
final class ConversationHandlers {
    private ConversationHandlers() {
    }

    static void register(StubServer s) {
        s.register("UPDATE_BINDER_NOTIFICATION_LEVEL", ConversationHandlers::updateNotificationLevel);
    }

    private static void updateNotificationLevel(Call c) throws StubServer.Fail {
        String me = c.meId();
        JsonObject binder = c.state.binder(c.itemId);
        if (!State.contains(State.arr(binder, "_members"), me)) {
            throw new StubServer.Fail(403, "not a member of " + c.itemId);
        }
        int level = c.integer("notification_level", 0);
        State.obj(binder, "_notification_levels").addProperty(me, level);
        JsonObject entry = new JsonObject();
        entry.addProperty("notification_level", level);
        c.objects.add(me, c.itemId, entry);
    }
}
