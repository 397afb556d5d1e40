// Stand-in for the app's server: what a chat's banners count, and a bot button's postback or account link.
package com.belrazo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.belrazo.stubserver.State.arr;
import static com.belrazo.stubserver.State.str;

/**
 * RETRIEVE_LIST "chat_banners" (object_id = a binder the user is a member of): the binder's
 * "pending_members" (user ids of invitees waiting for approval, each user's record as an item of
 * the binder), "signature_files" (ids; each of "_signature_files" {id, name, is_signed} as an item
 * of the binder) and "transactions" (ids; each of "_transactions" as an item of the binder); the
 * lists go to the binder's own object and to the user's entry of it.
 * BOT_POSTBACK (object_id = binder, item_id = the feed of the button): button_id, prefix,
 * message_id, payload; kept in the binder's "_bot_postbacks" with the actor.
 * BOT_ACCOUNT_LINK (object_id = binder, item_id = the feed of the button): the actor's link to the
 * chat's bot, kept in the binder's "_bot_account_links" with a new token; answers "url": the
 * button's page where the user links the account, with that token.
 */
final class ChatBannersHandlers {
    private ChatBannersHandlers() {
    }

    static void register(StubServer s) {
        s.registerList("chat_banners", ChatBannersHandlers::banners);
        s.register("BOT_POSTBACK", ChatBannersHandlers::postback);
        s.register("BOT_ACCOUNT_LINK", ChatBannersHandlers::accountLink);
    }

    private static void banners(Call c) throws StubServer.Fail {
        JsonObject binder = BinderUiHandlers.memberBinder(c, c.objectId);
        String bid = str(binder, "id");
        JsonArray pending = arr(binder, "pending_members");
        for (JsonElement m : pending) {
            JsonObject user = c.state.users.get(m.getAsString());
            if (user != null) {
                c.objects.add(bid, m.getAsString(), user);
            }
        }
        JsonObject lists = new JsonObject();
        lists.add("pending_members", pending.deepCopy());
        lists.add("signature_files", items(c, bid, arr(binder, "_signature_files")));
        lists.add("transactions", items(c, bid, arr(binder, "_transactions")));
        c.objects.add(bid, "", lists);
        c.objects.add(c.meId(), bid, lists);
    }

    /** Each record as an item of the binder; their ids. */
    private static JsonArray items(Call c, String binderId, JsonArray records) {
        JsonArray ids = new JsonArray();
        for (JsonElement e : records) {
            ids.add(str(e.getAsJsonObject(), "id"));
            c.objects.add(binderId, str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        return ids;
    }

    private static void postback(Call c) throws StubServer.Fail {
        keep(c, "_bot_postbacks", "button_id", "prefix", "message_id", "payload");
    }

    private static void accountLink(Call c) throws StubServer.Fail {
        String token = c.state.newToken();
        keep(c, "_bot_account_links").addProperty("token", token);
        JsonObject feed = BinderUiHandlers.find(arr(c.state.binder(c.objectId), "_feeds"), c.itemId, "feed");
        for (JsonElement button : arr(feed, "buttons")) {
            if ("bot_account_link".equals(str(button.getAsJsonObject(), "source"))) {
                c.data().addProperty("url", str(button.getAsJsonObject(), "url") + "?token=" + token);
            }
        }
    }

    /** Keeps the actor, the button's feed and those request fields in that list of the binder. */
    private static JsonObject keep(Call c, String list, String... keys) throws StubServer.Fail {
        JsonObject binder = BinderUiHandlers.memberBinder(c, c.objectId);
        JsonObject record = new JsonObject();
        record.addProperty("actor", c.meId());
        record.addProperty("feed", c.itemId);
        for (String key : keys) {
            record.addProperty(key, c.str(key));
        }
        arr(binder, list).add(record);
        return record;
    }
}
