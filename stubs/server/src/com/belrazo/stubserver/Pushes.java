// Stand-in for the app's server: its pushes to the devices, through the push service.
package com.belrazo.stubserver;

import java.util.Map;

/**
 * The push service the server sends to: a device token and the push's data. The host wires it
 * (to the Firebase stand-in's delivery); with none wired, pushes are only logged.
 */
public final class Pushes {

    /** Where pushes go. */
    public interface Gateway {
        void send(String deviceToken, Map<String, String> data);
    }

    private static volatile Gateway gateway;

    private Pushes() {
    }

    public static void setGateway(Gateway g) {
        gateway = g;
    }

    /** Sends to the device the user registered last (REGISTER_NOTIFICATION), if any. */
    static void send(State state, String userId, Map<String, String> data) {
        com.google.gson.JsonObject user = state.users.get(userId);
        String token = user == null || !user.has("_device_token") ? null : user.get("_device_token").getAsString();
        Gateway g = gateway;
        StubServer.log("push to " + userId + (token == null ? " (no device)" : "") + ": " + data);
        if (token != null && g != null) {
            g.send(token, data);
        }
    }
}
