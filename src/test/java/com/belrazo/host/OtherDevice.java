package com.belrazo.host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Another person's device on the stand-in server: its own connection, sending requests the way
 * the client SDK does (one JSON line each) and reading the answer to each.
 */
public final class OtherDevice implements AutoCloseable {
    private final Socket socket;
    private final Writer out;
    private final BufferedReader in;

    private OtherDevice(int port) throws Exception {
        socket = new Socket("127.0.0.1", port);
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
    }

    /** A device of the user, logged in. */
    public static OtherDevice logIn(StandInServer server, String email, String password) throws Exception {
        OtherDevice device = new OtherDevice(server.port());
        JsonObject data = new JsonObject();
        data.addProperty("email", email);
        data.addProperty("password", password);
        device.request("LOGIN", null, data);
        return device;
    }

    /** Sends the request and answers the server's answer (data, objects); fails on an error answer. */
    public JsonObject request(String type, String objectId, JsonObject data) throws Exception {
        String id = UUID.randomUUID().toString();
        JsonObject request = new JsonObject();
        request.addProperty("type", type);
        request.addProperty("id", id);
        if (objectId != null) {
            request.addProperty("object_id", objectId);
        }
        request.add("data", data);
        out.write(request.toString());
        out.write('\n');
        out.flush();
        String line;
        while ((line = in.readLine()) != null) {
            JsonObject answer = JsonParser.parseString(line).getAsJsonObject();
            if (id.equals(answer.get("id").getAsString()) && !answer.has("push")) {
                if (!"SUCCESS".equals(answer.get("code").getAsString())) {
                    throw new AssertionError(type + ": " + answer);
                }
                return answer;
            }
        }
        throw new AssertionError(type + ": no answer");
    }

    /** The name the binder has in this user's binder list (null: not in it). */
    public String listedName(String binderId) throws Exception {
        JsonObject list = new JsonObject();
        list.addProperty("property", "user_binders");
        String name = null;
        for (com.google.gson.JsonElement o : request("RETRIEVE_LIST", null, list).getAsJsonArray("objects")) {
            if (binderId.equals(o.getAsJsonObject().get("item_id").getAsString())) {
                name = o.getAsJsonObject().getAsJsonObject("properties").get("name").getAsString();
            }
        }
        return name;
    }

    @Override
    public void close() throws Exception {
        socket.close();
    }
}
