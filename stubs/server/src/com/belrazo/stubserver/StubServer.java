// Stand-in for the app's server, which cannot be had here. It keeps its state in memory and
// answers the client SDK (com.belrazo.isdk.SdkConnection) over plain TCP: one JSON object per line.
package com.belrazo.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stand-in server. Each request {"type", "id", "object_id", "item_id", "binder_id",
 * "subscribe", "data", "params", "args"} gets one answer {"id", "code", "error_code",
 * "error_message", "data", "objects"}; a subscribed request later gets pushes
 * {"id", "push": true, "code", "data", "objects"} whenever its list changes.
 * "objects" carry the properties of the objects named in the answer, for the client's store.
 *
 * Request types are handlers in a table: register(type, handler) adds one, registerList(property,
 * handler) one more RETRIEVE_LIST property; the handlers of the client SDK's requests are in
 * AccountHandlers, ProfileHandlers and ListHandlers.
 */
public class StubServer {
    /** Answers one request type. */
    public interface Handler {
        void handle(Call call) throws Fail;
    }

    /** An error answer: the code and message the callers check. */
    public static class Fail extends Exception {
        final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, Handler> lists = new ConcurrentHashMap<>();
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    /** request type → the latch its requests wait on (an upload still in progress, say). */
    private final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();
    final State state;
    private ServerSocket serverSocket;

    public StubServer(State state) {
        this.state = state;
        AccountHandlers.register(this);
        ProfileHandlers.register(this);
        ListHandlers.register(this);
        UserBinderHandlers.register(this);
        PageElementHandlers.register(this);
        BinderUiHandlers.register(this);
        PeopleHandlers.register(this);
        LandingHandlers.register(this);
        ProfileuiHandlers.register(this);
        ConversationHandlers.register(this);
        SsoHandlers.register(this);
        ChatHandlers.register(this);
        ChatInputHandlers.register(this);
        TransactionPresenceHandlers.register(this);
        MeetHandlers.register(this);
        ChatMenuHandlers.register(this);
        LinksHandlers.register(this);
        ChatItemsHandlers.register(this);
        ChatBannersHandlers.register(this);
        ChatMoveHandlers.register(this);
        ChatTodoHandlers.register(this);
        registerList("page_elements", PageElementHandlers::retrieveElements);
        registerList("page_comments", PageElementHandlers::retrieveComments);
        // The client SDK drops a subscription with this request, named by the subscription's id.
        register("UNSUBSCRIBE", call -> call.connection.unsubscribe(call.id));
    }

    public void register(String type, Handler handler) {
        handlers.put(type, handler);
    }

    /** Answers RETRIEVE_LIST of one more "property" (ListHandlers answers the client SDK's own). */
    public void registerList(String property, Handler handler) {
        lists.put(property, handler);
    }

    /** Requests of the type are answered only once until opens; the others go on meanwhile. */
    public void hold(String type, CountDownLatch until) {
        held.put(type, until);
    }

    CountDownLatch heldUntil(JsonObject request) {
        return request.has("type") ? held.get(request.get("type").getAsString()) : null;
    }

    Handler list(String property) {
        return lists.get(property);
    }

    Handler handler(String type) {
        return handlers.get(type);
    }

    /** Listens on the port of this machine (0: any free port) and returns the port. */
    public int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    Connection c = new Connection(this, socket);
                    connections.add(c);
                    c.start();
                } catch (IOException e) {
                    if (!serverSocket.isClosed()) {
                        log("accept failed: " + e);
                    }
                }
            }
        }, "stub-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        log("listening on 127.0.0.1:" + serverSocket.getLocalPort());
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
        for (Connection c : connections) {
            c.close();
        }
    }

    /** Ends the user's sessions, as the server does when it signs a user out: forgets the log-in and closes the connection. */
    public void endSessions(String userId) {
        for (Connection c : connections) {
            if (userId.equals(c.userId)) {
                c.userId = null;
                c.close();
            }
        }
    }

    void closed(Connection c) {
        connections.remove(c);
    }

    /** Whether some connection is logged in as the user now. */
    boolean isOnline(String userId) {
        for (Connection c : connections) {
            if (userId.equals(c.userId)) {
                return true;
            }
        }
        return false;
    }

    /** Runs one request and returns its answer. */
    JsonObject handle(Connection connection, JsonObject request) {
        Call call = new Call(this, connection, request);
        Handler handler = handlers.get(call.type);
        try {
            if (handler == null) {
                throw new Fail(404, "unknown request type " + call.type);
            }
            synchronized (state) {
                handler.handle(call);
            }
            return call.answer();
        } catch (Fail f) {
            return call.error(f.code, f.getMessage());
        } catch (RuntimeException e) {
            log(call.type + " failed: " + e);
            return call.error(400, "bad request: " + e.getMessage());
        }
    }

    /** Sends a push to every request subscribed to the topic, on every connection. */
    void publish(String topic, JsonObject data, ObjectList objects) {
        for (Connection c : connections) {
            c.push(topic, data, objects);
        }
    }

    static void log(String text) {
        System.out.println("[stub-server] " + text);
    }

    /** java … com.belrazo.stubserver.StubServer PORT [seed.json] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8700;
        File seed = new File(args.length > 1 ? args[1] : "stubs/server/seed.json");
        State state = new State();
        if (seed.isFile()) {
            state.seed(JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
            log("seeded from " + seed);
        }
        new StubServer(state).start(port);
        Thread.currentThread().join();
    }
}
