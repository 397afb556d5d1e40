// Stand-in for the app's server: one client connection of the stand-in server.
package com.belrazo.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/** Reads requests line by line, writes answers and pushes; keeps the session and subscriptions. */
class Connection extends Thread {
    private final StubServer server;
    private final Socket socket;
    private final Writer out;
    /** request id → topic ("relations:<user id>", "todos:<binder id>", …) */
    private final Map<String, String> subscriptions = new ConcurrentHashMap<>();
    /** The logged-in user of this connection, or null. */
    volatile String userId;

    Connection(StubServer server, Socket socket) throws IOException {
        super("stub-server-connection");
        setDaemon(true);
        this.server = server;
        this.socket = socket;
        this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
    }

    @Override
    public void run() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                JsonObject request = JsonParser.parseString(line).getAsJsonObject();
                CountDownLatch held = server.heldUntil(request);
                if (held == null) {
                    answer(request);
                } else {
                    // A held request is answered later, the requests after it meanwhile.
                    Thread later = new Thread(() -> {
                        try {
                            held.await();
                        } catch (InterruptedException e) {
                            return;
                        }
                        answer(request);
                    }, "stub-server-held");
                    later.setDaemon(true);
                    later.start();
                }
            }
        } catch (IOException | RuntimeException e) {
            StubServer.log("connection ended: " + e);
        } finally {
            close();
        }
    }

    private void answer(JsonObject request) {
        JsonObject answer = server.handle(this, request);
        String topic = answer.has("_subscribe") ? answer.remove("_subscribe").getAsString() : null;
        synchronized (this) {
            send(answer);
            // Pushes start after the first answer is out.
            if (topic != null) {
                subscriptions.put(answer.get("id").getAsString(), topic);
            }
        }
    }

    void unsubscribe(String requestId) {
        if (requestId != null) {
            subscriptions.remove(requestId);
        }
    }

    void unsubscribeAll() {
        subscriptions.clear();
    }

    synchronized void push(String topic, JsonObject data, ObjectList objects) {
        for (Map.Entry<String, String> s : subscriptions.entrySet()) {
            if (!s.getValue().equals(topic)) {
                continue;
            }
            JsonObject push = new JsonObject();
            push.addProperty("id", s.getKey());
            push.addProperty("push", true);
            push.addProperty("code", "SUCCESS");
            push.add("data", data);
            if (objects != null) {
                push.add("objects", objects.toJson(userId));
            }
            send(push);
        }
    }

    private synchronized void send(JsonObject message) {
        try {
            out.write(message.toString());
            out.write('\n');
            out.flush();
        } catch (IOException e) {
            StubServer.log("cannot write: " + e);
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        server.closed(this);
    }
}
