// Stand-in for the app's server: the annotation elements and comments of binder pages.
package com.belrazo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Page elements live in their binder's record under "_page_elements" (element id → record
 * {id, page_id, svg_tag, type, creator, resource_names, resource_paths, assignee, signer,
 * signature_data, signed, offline}); comments under "_page_comments". Every request names the
 * binder (object_id) and the page (item_id) and needs a logged-in member of the binder.
 * Subscribers of "page_elements:<binder>:<page>" get {page_elements: [{id, operation}]} with the
 * changed elements as objects. RETRIEVE_PROPERTY "file" of a page (an item of the binder's
 * "_items" with a "path") answers that path; of any other object the user's properties.
 */
final class PageElementHandlers {
    private static final String ELEMENTS = "page_elements";
    private static final String COMMENTS = "page_comments";

    private PageElementHandlers() {
    }

    static void register(StubServer s) {
        s.register("CREATE_PAGE_ELEMENT", PageElementHandlers::create);
        s.register("UPDATE_PAGE_ELEMENT", PageElementHandlers::update);
        s.register("DELETE_PAGE_ELEMENTS", PageElementHandlers::delete);
        s.register("ASSIGN_SIGNATURE_ELEMENT", PageElementHandlers::assign);
        s.register("UNASSIGN_SIGNATURE_ELEMENT", PageElementHandlers::unassign);
        s.register("SIGN_SIGNATURE_ELEMENT", PageElementHandlers::startSigning);
        s.register("SIGN_PAGE_ELEMENT", PageElementHandlers::sign);
        final StubServer.Handler others = s.handler("RETRIEVE_PROPERTY");
        s.register("RETRIEVE_PROPERTY", c -> {
            if (c.objectId != null && c.state.binders.containsKey(c.objectId)) {
                pageFile(c);
            } else {
                others.handle(c);
            }
        });
    }

    /** RETRIEVE_PROPERTY "file" of a page among the binder's items: the path of its image on this machine. */
    private static void pageFile(Call c) throws StubServer.Fail {
        for (JsonElement e : State.arr(memberBinder(c), "_items")) {
            JsonObject item = e.getAsJsonObject();
            if (State.str(item, "id").equals(c.itemId) && item.has("path")) {
                JsonObject props = new JsonObject();
                props.addProperty("file", State.str(item, "path"));
                c.data().add("properties", props);
                return;
            }
        }
        throw new StubServer.Fail(404, "no file of " + c.itemId);
    }

    /** RETRIEVE_LIST of page_elements or page_comments: the page's ids, with their objects. */
    static void retrieve(Call c, String property) throws StubServer.Fail {
        JsonObject binder = memberBinder(c);
        JsonObject records = State.obj(binder, "_" + property);
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> e : records.entrySet()) {
            JsonObject record = e.getValue().getAsJsonObject();
            if (c.itemId != null && c.itemId.equals(State.str(record, "page_id"))) {
                JsonObject item = new JsonObject();
                item.addProperty("id", e.getKey());
                list.add(item);
                addObjects(c.objects, c.objectId, record, c.meId());
            }
        }
        c.data().add(property, list);
        c.subscribeTo(topic(c, property));
    }

    static void retrieveElements(Call c) throws StubServer.Fail {
        retrieve(c, ELEMENTS);
    }

    static void retrieveComments(Call c) throws StubServer.Fail {
        retrieve(c, COMMENTS);
    }

    private static void create(Call c) throws StubServer.Fail {
        JsonObject binder = memberBinder(c);
        if (c.itemId == null) {
            throw new StubServer.Fail(400, "missing page");
        }
        JsonObject record = new JsonObject();
        String id = c.state.newId("E");
        record.addProperty("id", id);
        record.addProperty("page_id", c.itemId);
        record.addProperty("svg_tag", c.need("svg_tag"));
        record.addProperty("type", c.integer("type", 0));
        record.addProperty("creator", c.meId());
        record.add("resource_names", c.array("resource_names"));
        record.add("resource_paths", c.array("resource_paths"));
        record.addProperty("signed", false);
        State.obj(binder, "_" + ELEMENTS).add(id, record);
        c.data().addProperty("element_id", id);
        addObjects(c.objects, c.objectId, record, c.meId());
        changed(c, "ADD", record);
    }

    private static void update(Call c) throws StubServer.Fail {
        JsonObject record = element(c);
        // As the app's canModifyElement: a signature field (100, 101) anyone's, any other its creator's.
        int type = record.has("type") ? record.get("type").getAsInt() : 0;
        if (type != 100 && type != 101 && !c.meId().equals(State.str(record, "creator"))) {
            throw new StubServer.Fail(403, "element of another member");
        }
        record.addProperty("svg_tag", c.need("svg_tag"));
        // An update that sends no file (a move) keeps the element's own.
        JsonArray names = c.array("resource_names");
        if (names.size() > 0) {
            record.add("resource_names", names);
            record.add("resource_paths", c.array("resource_paths"));
        }
        changed(c, "UPDATE", record);
    }

    private static void delete(Call c) throws StubServer.Fail {
        JsonObject records = State.obj(memberBinder(c), "_" + ELEMENTS);
        JsonArray ids = c.array("element_ids");
        for (JsonElement id : ids) {
            if (!records.has(id.getAsString())) {
                throw new StubServer.Fail(404, "no element " + id.getAsString());
            }
        }
        List<JsonObject> removed = new ArrayList<>();
        for (JsonElement id : ids) {
            removed.add(records.remove(id.getAsString()).getAsJsonObject());
        }
        changed(c, "DELETE", removed.toArray(new JsonObject[0]));
    }

    private static void assign(Call c) throws StubServer.Fail {
        JsonObject record = element(c);
        String assignee = c.need("assignee");
        if (!State.contains(State.arr(memberBinder(c), "_members"), assignee)) {
            throw new StubServer.Fail(404, "no member " + assignee);
        }
        record.addProperty("assignee", assignee);
        changed(c, "UPDATE", record);
    }

    private static void unassign(Call c) throws StubServer.Fail {
        JsonObject record = element(c);
        record.remove("assignee");
        changed(c, "UPDATE", record);
    }

    private static void startSigning(Call c) throws StubServer.Fail {
        JsonObject record = element(c);
        String signer = c.str("signer");
        record.addProperty("signer", signer != null ? signer : c.meId());
        changed(c, "UPDATE", record);
    }

    private static void sign(Call c) throws StubServer.Fail {
        JsonObject record = element(c);
        String assignee = State.str(record, "assignee");
        if (assignee != null && !assignee.equals(c.meId())) {
            throw new StubServer.Fail(403, "element assigned to another member");
        }
        record.addProperty("svg_tag", c.need("svg_tag"));
        record.addProperty("signature_data", c.str("signature_data"));
        record.addProperty("resource_name", c.str("resource_name"));
        record.addProperty("resource_path", c.str("resource_path"));
        record.addProperty("offline", c.bool("offline"));
        record.addProperty("signed", true);
        changed(c, "UPDATE", record);
    }

    /** The binder of the request; the caller must be one of its members. */
    private static JsonObject memberBinder(Call c) throws StubServer.Fail {
        JsonObject binder = c.state.binder(c.objectId);
        if (!State.contains(State.arr(binder, "_members"), c.meId())) {
            throw new StubServer.Fail(403, "not a member of " + c.objectId);
        }
        return binder;
    }

    private static JsonObject element(Call c) throws StubServer.Fail {
        String id = c.need("element_id");
        JsonElement record = State.obj(memberBinder(c), "_" + ELEMENTS).get(id);
        if (record == null) {
            throw new StubServer.Fail(404, "no element " + id);
        }
        return record.getAsJsonObject();
    }

    /**
     * The element and its creator as a member of the binder. An answer names the viewer, whose
     * member object says is_myself; pushes go to every viewer and leave it out.
     */
    private static void addObjects(ObjectList objects, String binderId, JsonObject record, String viewerId) {
        objects.add(binderId, State.str(record, "id"), record);
        String creator = State.str(record, "creator");
        if (creator != null) {
            JsonObject member = new JsonObject();
            member.addProperty("user_id", creator);
            if (viewerId != null) {
                member.addProperty("is_myself", creator.equals(viewerId));
            }
            objects.add(binderId, creator, member);
        }
    }

    private static void changed(Call c, String operation, JsonObject... records) {
        JsonArray list = new JsonArray();
        ObjectList objects = new ObjectList();
        for (JsonObject record : records) {
            JsonObject item = new JsonObject();
            item.addProperty("id", State.str(record, "id"));
            item.addProperty("operation", operation);
            list.add(item);
            addObjects(objects, c.objectId, record, null);
        }
        JsonObject data = new JsonObject();
        data.add(ELEMENTS, list);
        c.publish(topic(c, ELEMENTS), data, objects);
    }

    private static String topic(Call c, String property) {
        return property + ":" + c.objectId + ":" + c.itemId;
    }
}
