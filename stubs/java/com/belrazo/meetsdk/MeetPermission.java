// Stand-in for the meet engine's SDK (com.belrazo.meetsdk), which can't be had here: written from its callers.
package com.belrazo.meetsdk;

/**
 * Permissions in a meet. The callers use it as a type only.
 */
public class MeetPermission {

    /**
     * A meet action a permission is granted or revoked for.
     */
    public static class MeetEvent {
    }
}
