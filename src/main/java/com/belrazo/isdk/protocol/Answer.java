package com.belrazo.isdk.protocol;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One answer of the server to a request: {"id", "code", "error_code", "error_message", "data"}.
 * The response types the callers use (Response, ResponseStatus, JsonResponse) are views of it.
 * An answer handed out before it arrived (Client.send, SdkClient.sendRequest) waits for it on
 * first read, for at most WAIT_SECONDS.
 */
public class Answer {
    static final long WAIT_SECONDS = 15;

    private final String id;
    private final CountDownLatch arrived = new CountDownLatch(1);
    private volatile JsonObject json;

    public Answer(String id) {
        this.id = id;
    }

    public Answer(JsonObject json) {
        this.id = json.has("id") ? json.get("id").getAsString() : null;
        complete(json);
    }

    /** An answer made on this side: the request could not be sent or got no reply. */
    public static Answer error(String id, int code, String message) {
        JsonObject o = new JsonObject();
        if (id != null) {
            o.addProperty("id", id);
        }
        o.addProperty("code", "ERROR");
        o.addProperty("error_code", code);
        o.addProperty("error_message", message);
        return new Answer(o);
    }

    public void complete(JsonObject json) {
        this.json = json;
        arrived.countDown();
    }

    /** The answer as it came (waits for it like every getter). */
    public JsonObject toJson() {
        return json();
    }

    public String getId() {
        return id;
    }

    JsonObject json() {
        if (json == null) {
            try {
                if (!arrived.await(WAIT_SECONDS, TimeUnit.SECONDS) && json == null) {
                    json = error(id, 3000, "no answer from the server").json;
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return error(id, 3000, "interrupted").json;
            }
        }
        return json;
    }

    String code() {
        JsonElement c = json().get("code");
        return c == null || c.isJsonNull() ? "ERROR" : c.getAsString();
    }

    public boolean isSuccess() {
        return "SUCCESS".equals(code());
    }

    public boolean isCompleted() {
        return !"PENDING".equals(code());
    }

    public int getErrorCode() {
        JsonElement c = json().get("error_code");
        return c == null || c.isJsonNull() ? 0 : c.getAsInt();
    }

    public String getErrorMessage() {
        JsonElement m = json().get("error_message");
        return m == null || m.isJsonNull() ? null : m.getAsString();
    }

    JsonElement data() {
        JsonElement d = json().get("data");
        return d == null || d.isJsonNull() ? null : d;
    }

    @Override
    public String toString() {
        return String.valueOf(json);
    }
}
