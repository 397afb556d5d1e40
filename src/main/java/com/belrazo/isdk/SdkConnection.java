package com.belrazo.isdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.belrazo.isdk.connection.ConnectionState;
import com.belrazo.isdk.listener.SdkEventListener;
import com.belrazo.isdk.protocol.Answer;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.isdk.protocol.ResponseStatus;
import com.belrazo.mepwl.R;
import com.belrazo.util.Log;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The client SDK: one connection to the app's server and one object behind every name the
 * callers use for it (Sdk, SdkClient, BinderSdk, Client, IsdkClient).
 *
 * The server is the host:port of the app's domain setting (pref key_pref_app_base_domain,
 * default R.string.moxo_base_domain). Each request goes out as one JSON line (Request.toJson);
 * each line that comes back is an answer {"id", "code", "data", "push"?, "objects"?}. An answer
 * goes to the one-off listener of its id, else to the subscription listener of its id (its first
 * answer, then pushes). "objects" fill the local store. Every listener runs on the main thread.
 */
public class SdkConnection implements Sdk, SdkClient, BinderSdk, Client, IsdkClient {
    private static final String TAG = "SdkConnection";
    private static final String PREF_DOMAIN = "key_pref_app_base_domain";
    private static final int CONNECT_TIMEOUT_MS = 5000;

    public enum State {
        NONE, CONNECTING, CONNECTED
    }

    private static SdkConnection instance;

    /** What to do with the first answer and the pushes of one request id. */
    private interface Target {
        void onAnswer(Answer answer);

        void onPush(Answer answer);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private final Map<String, Target> oneOff = new ConcurrentHashMap<>();
    private final Map<String, Target> subscriptions = new ConcurrentHashMap<>();
    private final Map<String, Answer> pending = new ConcurrentHashMap<>();
    private final Map<String, String> pendingTypes = new ConcurrentHashMap<>();
    /** request id → the socket it went out on, so a lost connection fails only its own requests */
    private final Map<String, Socket> sentOn = new ConcurrentHashMap<>();
    private final Map<String, JsonElement> store = new ConcurrentHashMap<>();
    /** Told of each logout: the session's subscriptions and its store end with it. */
    private final java.util.List<Runnable> logoutListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    private volatile State state = State.NONE;
    /** Connection attempts that ended without connecting, so one that ends between two looks still shows. */
    private volatile int failedAttempts;
    private volatile String userId;
    /** The server has ended the logged-in user's session (closed the connection or answered 401). */
    private volatile boolean sessionEnded;
    /** The connection the user logged in on; the server's session lives on it alone. */
    private volatile Socket loginSocket;
    /** The device's push token, VoIP token and extra last registered; null before any. */
    private volatile String[] pushToken;
    private Socket socket;
    private String connectedDomain;
    private Writer out;
    private SdkEventListener stateListener;
    /** Kept for the SDK's own events; the stand-in server sends none yet. */
    private SdkEventListener eventListener;

    public static synchronized SdkConnection getInstance() {
        if (instance == null) {
            instance = new SdkConnection();
        }
        return instance;
    }

    private SdkConnection() {
        // Connect at once, so the connection state is known before the first request.
        connect();
    }

    /**
     * Joins the server of the domain setting now (on the writer thread), leaving a server the
     * setting no longer names; a failure leaves the state NONE.
     */
    public void connect() {
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (SdkConnection.this) {
                        ensureConnected();
                    }
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "cannot connect: {}", e.toString());
                }
            }
        });
    }

    private static Context context() {
        // The SDK is used before and after login from every layer; it takes the running
        // Application as its context.
        Application app = android.app.ActivityThread.currentApplication();
        return app;
    }

    public boolean isInitialized() {
        return context() != null;
    }

    /** The folder under which the SDK keeps downloaded files. */
    public String getDataPath() {
        Context context = context();
        return context == null ? "" : context.getFilesDir().getAbsolutePath();
    }

    public State getConnectionState() {
        return state;
    }

    public int getFailedAttempts() {
        return failedAttempts;
    }

    /** The listener hears the current state at once, then each change. */
    public void setStateListener(final SdkEventListener listener) {
        this.stateListener = listener;
        if (listener == null) {
            return;
        }
        final State current = state;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnectionStateChanged(toConnectionState(current), 0);
            }
        });
    }

    public void setEventListener(SdkEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * Hands the device's push token to the server for the logged-in user. The token is kept and
     * handed again at each log-in, as a token that comes before it is refused.
     */
    public void registerNotification(String token, String voipToken, String extra) {
        pushToken = new String[]{token, voipToken, extra};
        Request req = new Request("REGISTER_NOTIFICATION");
        req.setRequestId(java.util.UUID.randomUUID().toString());
        req.setObjectId(getUserId());
        req.put("device_token", token);
        req.put("voip_token", voipToken);
        req.put("extra", extra);
        write(req, null);
    }

    /**
     * Forgets the logged-in user and its store here, without a request to the server; the
     * connection closes, so the server's session of it ends too.
     */
    public void localLogout() {
        userId = null;
        sessionEnded = false;
        store.clear();
        for (Runnable listener : logoutListeners) {
            listener.run();
        }
        writer.execute(new Runnable() {
            @Override
            public void run() {
                closeSocket();
            }
        });
    }

    /** The listener runs at each logout, on the thread that logs out. */
    public void addLogoutListener(Runnable listener) {
        logoutListeners.add(listener);
    }

    // ---- the logged-in user and the local store

    @Override
    public String getUserId() {
        return userId;
    }

    /** Whether the server has ended the session of the user still logged in here; a log-in request or a logout clears it. */
    public boolean isSessionEnded() {
        return sessionEnded;
    }

    public String getSessionId() {
        return userId;
    }

    public String getObjectId() {
        return userId;
    }

    @Override
    public String buildKey(String objectId, String itemId, String name) {
        return (objectId == null ? "" : objectId) + "/" + (itemId == null ? "" : itemId) + "/" + name;
    }

    @Override
    public String getStringProperty(String objectId, String itemId, String name) {
        JsonElement e = store.get(buildKey(objectId, itemId, name));
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public String getProperty(String objectId, String itemId, String name) {
        return getStringProperty(objectId, itemId, name);
    }

    @Override
    public boolean getBooleanProperty(String objectId, String itemId, String name) {
        JsonElement e = store.get(buildKey(objectId, itemId, name));
        return e != null && e.isJsonPrimitive()
                && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : "true".equals(e.getAsString()));
    }

    /** An object made on this device that the server does not know yet. */
    @Override
    public boolean isLocalObject(String objectId) {
        return getBooleanProperty(objectId, "", "is_local");
    }

    // ---- Sdk

    @Override
    public void request(Request request, final Sdk.ResponseListener listener) {
        write(request, listener == null ? null : new Target() {
            @Override
            public void onAnswer(Answer answer) {
                listener.onResponse(new ResponseStatus(answer), answer.getId());
            }

            @Override
            public void onPush(Answer answer) {
            }
        });
    }

    // ---- SdkClient

    @Override
    public void send(Request request) {
        write(request, null);
    }

    @Override
    public JsonResponse sendRequest(Request request, final SdkClient.ResponseHandler handler) {
        Answer answer = write(request, handler == null ? null : new Target() {
            @Override
            public void onAnswer(Answer answer) {
                if (handler instanceof SdkClient.ResponseCallback) {
                    ((SdkClient.ResponseCallback) handler).onResponse(new ResponseStatus(answer), answer.getId());
                } else {
                    handler.onResponse(new JsonResponse(answer), answer.getId());
                }
            }

            @Override
            public void onPush(Answer answer) {
            }
        });
        return new JsonResponse(answer);
    }

    @Override
    public void postRequest(Request request) {
        write(request, null);
    }

    @Override
    public void subscribe(String requestId, final SdkClient.SubscribeCallback callback) {
        subscriptions.put(requestId, new Target() {
            @Override
            public void onAnswer(Answer answer) {
                callback.onRetrieved(new ResponseStatus(answer), answer.getId());
            }

            @Override
            public void onPush(Answer answer) {
                callback.onUpdated(new ResponseStatus(answer), answer.getId());
            }
        });
    }

    @Override
    public void addSubscriptionListener(String requestId, final SdkClient.SubscriptionListener listener) {
        subscriptions.put(requestId, new Target() {
            @Override
            public void onAnswer(Answer answer) {
                listener.onResponse(new Response(answer), answer.getId());
            }

            @Override
            public void onPush(Answer answer) {
                listener.onUpdate(new Response(answer), answer.getId());
            }
        });
    }

    @Override
    public void removeSubscriptionListener(String requestId) {
        subscriptions.remove(requestId);
    }

    /** Drops the listener and asks the server to stop pushing for that request id. */
    @Override
    public void unsubscribe(String requestId) {
        if (requestId == null || subscriptions.remove(requestId) == null) {
            return;
        }
        Request req = new Request("UNSUBSCRIBE");
        req.setRequestId(requestId);
        write(req, null);
    }

    // ---- BinderSdk

    @Override
    public void sendRequest(Request request, final BinderSdk.OnResponseListener listener) {
        write(request, listener == null ? null : new Target() {
            @Override
            public void onAnswer(Answer answer) {
                listener.onResponse(new Response(answer), answer.getId());
            }

            @Override
            public void onPush(Answer answer) {
            }
        });
    }

    @Override
    public void sendRequest(Request request, final BinderSdk.ResponseHandler handler) {
        write(request, handler == null ? null : new Target() {
            @Override
            public void onAnswer(Answer answer) {
                handler.onResponse(new ResponseStatus(answer), answer.getId());
            }

            @Override
            public void onPush(Answer answer) {
            }
        });
    }

    @Override
    public void registerSubscriptionListener(String requestId, final BinderSdk.OnSubscriptionListener listener) {
        subscriptions.put(requestId, new Target() {
            @Override
            public void onAnswer(Answer answer) {
                listener.onResponse(new Response(answer), answer.getId());
            }

            @Override
            public void onPush(Answer answer) {
                listener.onSubscriptionUpdate(new Response(answer), answer.getId());
            }
        });
    }

    @Override
    public void sendSubscriptionRequest(Request request) {
        write(request, null);
    }

    @Override
    public void subscribe(String requestId, final BinderSdk.SubscriptionHandler handler) {
        subscriptions.put(requestId, new Target() {
            @Override
            public void onAnswer(Answer answer) {
                handler.onInitialResponse(new ResponseStatus(answer), answer.getId());
            }

            @Override
            public void onPush(Answer answer) {
                handler.onUpdated(new ResponseStatus(answer), answer.getId());
            }
        });
    }

    @Override
    public void sendSubscribeRequest(Request request) {
        write(request, null);
    }

    // ---- Client

    @Override
    public ResponseStatus send(Request request, final Client.Listener listener) {
        Answer answer = write(request, listener == null ? null : new Target() {
            @Override
            public void onAnswer(Answer answer) {
                listener.onResponse(new ResponseStatus(answer), answer.getId());
            }

            @Override
            public void onPush(Answer answer) {
            }
        });
        return new ResponseStatus(answer);
    }

    @Override
    public void subscribe(String requestId, final Client.SubscriptionListener listener) {
        subscriptions.put(requestId, new Target() {
            @Override
            public void onAnswer(Answer answer) {
                listener.onResult(new ResponseStatus(answer), answer.getId());
            }

            @Override
            public void onPush(Answer answer) {
                listener.onUpdate(new ResponseStatus(answer), answer.getId());
            }
        });
    }

    @Override
    public void post(Request request) {
        write(request, null);
    }

    // ---- IsdkClient

    @Override
    public void sendRequest(Request request, final IsdkClient.ResponseHandler handler) {
        write(request, handler == null ? null : new Target() {
            @Override
            public void onAnswer(Answer answer) {
                handler.onResponse(new ResponseStatus(answer), answer.getId());
            }

            @Override
            public void onPush(Answer answer) {
            }
        });
    }

    // ---- the wire

    /**
     * Queues the request for the writer thread; the answer it returns is filled when the server
     * replies (or with an error when the request cannot be sent).
     */
    private Answer write(Request request, Target target) {
        if (request.getRequestId() == null) {
            request.setRequestId(java.util.UUID.randomUUID().toString());
        }
        final String id = request.getRequestId();
        final Answer answer = new Answer(id);
        pending.put(id, answer);
        pendingTypes.put(id, request.getType());
        if ("LOGIN".equals(request.getType())) {
            // A new log-in: an ended session no longer counts.
            sessionEnded = false;
        }
        if (target != null) {
            oneOff.put(id, target);
        }
        final String line = request.toJson().toString();
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (SdkConnection.this) {
                        ensureConnected();
                        sentOn.put(id, socket);
                        out.write(line);
                        out.write('\n');
                        out.flush();
                    }
                } catch (IOException e) {
                    Log.w(TAG, "write: cannot send {}: {}", id, e.toString());
                    closeSocket();
                    deliver(Answer.error(id, 3000, "cannot reach the server: " + e.getMessage()).toJson());
                }
            }
        });
        return answer;
    }

    /** Runs on the writer thread. */
    private void ensureConnected() throws IOException {
        String domain = domain();
        if (!domain.equals(connectedDomain)) {
            // Another server: a session the old one ended is not this one's.
            sessionEnded = false;
        }
        if (socket != null && !socket.isClosed()) {
            if (domain.equals(connectedDomain)) {
                return;
            }
            // The domain setting changed: the old server is left.
            closeSocket();
        }
        setState(State.CONNECTING);
        String hostPort = domain.replaceFirst("^[a-zA-Z]+://", "");
        int slash = hostPort.indexOf('/');
        if (slash >= 0) {
            hostPort = hostPort.substring(0, slash);
        }
        int colon = hostPort.lastIndexOf(':');
        if (colon < 0) {
            setState(State.NONE);
            throw new IOException("the domain setting names no port: " + domain);
        }
        String host = hostPort.substring(0, colon);
        int port;
        try {
            port = Integer.parseInt(hostPort.substring(colon + 1));
        } catch (NumberFormatException e) {
            setState(State.NONE);
            throw new IOException("the domain setting names no port: " + domain);
        }
        Log.i(TAG, "connecting to {}:{}", host, port);
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        } catch (IOException e) {
            setState(State.NONE);
            throw e;
        } catch (IllegalArgumentException e) {
            setState(State.NONE);
            throw new IOException("the domain setting names no valid port: " + domain);
        }
        socket = s;
        connectedDomain = domain;
        out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
        final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(s, in);
            }
        }, "isdk-reader");
        reader.setDaemon(true);
        reader.start();
        setState(State.CONNECTED);
    }

    private String domain() {
        Context context = context();
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(PREF_DOMAIN, context.getString(R.string.moxo_base_domain));
    }

    private void read(Socket s, BufferedReader in) {
        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                deliver(JsonParser.parseString(line).getAsJsonObject());
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "read: connection lost: {}", e.toString());
        }
        synchronized (this) {
            if (socket != s && socket != null) {
                // A newer connection (another domain) has taken over: it stays open.
            } else {
                // Still the current socket, so the server closed it: with it ends the logged-in session.
                if (socket == s && s == loginSocket && userId != null) {
                    sessionEnded = true;
                }
                closeSocket();
            }
        }
        // Requests still waiting will get no answer on this connection.
        for (String id : pending.keySet()) {
            if (sentOn.get(id) == s) {
                deliver(Answer.error(id, 3000, "connection lost").toJson());
            }
        }
    }

    private synchronized void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        socket = null;
        out = null;
        setState(State.NONE);
    }

    /** Runs on the reader (or writer) thread: stores what the answer carries, then calls back. */
    private void deliver(JsonObject json) {
        final String id = json.has("id") && !json.get("id").isJsonNull() ? json.get("id").getAsString() : null;
        if (id == null) {
            return;
        }
        boolean push = json.has("push") && json.get("push").getAsBoolean();
        fillStore(json);
        if (push) {
            final Answer answer = new Answer(json);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Looked up here, so a listener removed before this runs hears nothing.
                    Target target = subscriptions.get(id);
                    if (target != null) {
                        target.onPush(answer);
                    }
                }
            });
            return;
        }
        final Answer answer = pending.remove(id);
        String type = pendingTypes.remove(id);
        Socket sentSocket = sentOn.remove(id);
        if (answer == null) {
            return;
        }
        answer.complete(json);
        remember(type, answer, json, sentSocket);
        final Target one = oneOff.remove(id);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Target target = one != null ? one : subscriptions.get(id);
                if (target != null) {
                    target.onAnswer(answer);
                }
            }
        });
    }

    /**
     * The logged-in user: set by a successful LOGIN answer, cleared by LOGOUT. A 401 to another
     * request on the connection of the log-in means the server has ended the session: the
     * connection is dropped, so the app hears it as it hears the server closing it.
     */
    private void remember(String type, Answer answer, JsonObject json, Socket sentSocket) {
        if (type != null && !"LOGIN".equals(type) && answer.getErrorCode() == 401 && userId != null
                && sentSocket == loginSocket) {
            Log.i(TAG, "the server has ended the session of {}", userId);
            sessionEnded = true;
            writer.execute(() -> {
                // Unless a log-in has gone out since.
                if (sessionEnded) {
                    closeSocket();
                }
            });
        }
        if (type == null || !answer.isSuccess()) {
            return;
        }
        if ("LOGIN".equals(type)) {
            JsonElement data = json.get("data");
            if (data != null && data.isJsonObject() && data.getAsJsonObject().has("user_id")) {
                userId = data.getAsJsonObject().get("user_id").getAsString();
                loginSocket = sentSocket;
                Log.i(TAG, "logged in as {}", userId);
                String[] push = pushToken;
                if (push != null) {
                    registerNotification(push[0], push[1], push[2]);
                }
            }
        } else if (type.startsWith("LOGOUT")) {
            // As a local logout: the connection ends too, so the app hears NONE and goes to onboarding.
            localLogout();
        }
    }

    /** An object another part of the client hands the store (the meet engine its live session). */
    public void putObject(String objectId, JsonObject properties) {
        for (Map.Entry<String, JsonElement> p : properties.entrySet()) {
            store.put(buildKey(objectId, "", p.getKey()), p.getValue());
        }
    }

    /** "objects": [{"object_id", "item_id"?, "properties": {…}}] of an answer or a push. */
    private void fillStore(JsonObject json) {
        JsonElement objects = json.get("objects");
        if (objects == null || !objects.isJsonArray()) {
            return;
        }
        for (JsonElement e : objects.getAsJsonArray()) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject o = e.getAsJsonObject();
            String objectId = o.has("object_id") ? o.get("object_id").getAsString() : "";
            String itemId = o.has("item_id") ? o.get("item_id").getAsString() : "";
            JsonElement props = o.get("properties");
            if (props == null || !props.isJsonObject()) {
                continue;
            }
            for (Map.Entry<String, JsonElement> p : props.getAsJsonObject().entrySet()) {
                store.put(buildKey(objectId, itemId, p.getKey()), p.getValue());
            }
        }
    }

    private void setState(final State newState) {
        if (state == newState) {
            return;
        }
        if (state == State.CONNECTING && newState == State.NONE) {
            failedAttempts++;
        }
        state = newState;
        final SdkEventListener listener = stateListener;
        if (listener == null) {
            return;
        }
        final ConnectionState s = toConnectionState(newState);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnectionStateChanged(s, 0);
            }
        });
    }

    private static ConnectionState toConnectionState(State state) {
        return state == State.CONNECTED ? ConnectionState.ONLINE
                : state == State.CONNECTING ? ConnectionState.CONNECTING : ConnectionState.NONE;
    }
}
