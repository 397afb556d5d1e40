/*
 * Holds one time zone entry. Gson fills name, display and displayDst from the JSON keys in the
 * annotations, while zoneId and timeZone are set in code through their setters.
 */
package com.belrazo.mepsdk.calendar;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.TimeZone;

public class TimeZoneItem implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("display")
    private String display;
    @SerializedName("display_DST")
    private String displayDst;

    private String  zoneId;

    private TimeZone timeZone;

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public String getDisplayName(){
        // Underscores become spaces and each slash becomes " - ", so "America/New_York" reads
        // "America - New York".
        return name.replace("_"," ").replace("/"," - ");
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getName() {
        return name;
    }

    public String getZoneId() {
        return zoneId;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public String getDisplay() {
        return display;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayDst() {
        return displayDst;
    }

    public void setDisplay(String display) {
        this.display = display;
    }
}
