package com.belrazo.binder.ui.call;

import java.util.List;

/**
 * What a new meet starts with.
 */
public class MeetLauncher {

    public static class MeetOptions {
        /** Starts now rather than at a scheduled time. */
        public boolean instant;
        public boolean video;
        public String orgId;
        /** User ids to invite; null invites nobody. */
        public List<String> invitees;
    }
}
