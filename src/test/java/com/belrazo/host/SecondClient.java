package com.belrazo.host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Another user on a connection of their own to the stand-in server (the other side of a chat),
 * speaking its line protocol directly.
 */
public final class SecondClient implements AutoCloseable {
    private final Socket socket;
    private final Writer out;
    private final BufferedReader in;

    /** Connects and logs the user in; answers the login's code. */
    public SecondClient(StandInServer server, String email, String password) throws Exception {
        socket = new Socket("127.0.0.1", server.port());
        socket.setSoTimeout(10000);
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        JsonObject login = new JsonObject();
        login.addProperty("type", "local_user");
        login.addProperty("email", email);
        login.addProperty("password", password);
        request("LOGIN", null, login, false);
    }

    /** Sends a request and answers the next line the server sends. */
    public JsonObject request(String type, String objectId, JsonObject data, boolean subscribe) throws Exception {
        return request(type, objectId, null, data, subscribe);
    }

    /** The same, naming an item of the object. */
    public JsonObject request(String type, String objectId, String itemId, JsonObject data, boolean subscribe) throws Exception {
        JsonObject req = new JsonObject();
        req.addProperty("type", type);
        req.addProperty("id", "peer-" + type);
        req.addProperty("object_id", objectId);
        if (itemId != null) {
            req.addProperty("item_id", itemId);
        }
        req.addProperty("subscribe", subscribe);
        req.add("data", data);
        out.write(req + "\n");
        out.flush();
        return next();
    }

    /** Posts a text message to the binder without waiting for the answer. */
    public void comment(String binderId, String text) throws Exception {
        JsonObject req = new JsonObject();
        req.addProperty("type", "CREATE_COMMENT");
        req.addProperty("id", "peer-comment");
        req.addProperty("object_id", binderId);
        JsonObject data = new JsonObject();
        data.addProperty("text", text);
        req.add("data", data);
        out.write(req + "\n");
        out.flush();
    }

    public JsonObject next() throws Exception {
        return JsonParser.parseString(in.readLine()).getAsJsonObject();
    }

    @Override
    public void close() throws Exception {
        socket.close();
    }
}
