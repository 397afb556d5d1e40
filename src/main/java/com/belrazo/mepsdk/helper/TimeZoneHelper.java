package com.belrazo.mepsdk.helper;

import java.util.Arrays;
import java.util.TimeZone;

/**
 * Time zone ids for the user's profile: the profile keeps a region id (e.g. "Europe/Paris").
 */
public class TimeZoneHelper {

    /**
     * The region id of the given device zone id, or null when it names no known zone (e.g. a
     * custom "GMT+02:00" offset).
     */
    public static String getTimeZoneId(String deviceZoneId) {
        if (deviceZoneId == null || !Arrays.asList(TimeZone.getAvailableIDs()).contains(deviceZoneId)) {
            return null;
        }
        return deviceZoneId;
    }
}
