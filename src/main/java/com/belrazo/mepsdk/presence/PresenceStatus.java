package com.belrazo.mepsdk.presence;

import com.belrazo.common.framework.R;

/**
 * A user's presence: 0 offline, 1 online, 2 busy, 3 away, 4 out of office.
 */
public class PresenceStatus {

    /** The label of the presence, a string resource. */
    public static int getLabelRes(int presence) {
        switch (presence) {
            case 1:
                return R.string.Presence_online;
            case 2:
                return R.string.Presence_busy;
            case 3:
                return R.string.Presence_away;
            case 4:
                return R.string.Presence_out_of_office;
            default:
                return R.string.Presence_offline;
        }
    }
}
