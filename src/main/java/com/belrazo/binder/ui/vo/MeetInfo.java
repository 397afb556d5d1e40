/*
 * Holds the settings of a meet being scheduled as plain mutable fields, each with a getter and
 * setter. Nothing here checks them, so an end before the start, a null zone id or an empty topic
 * are all kept as given.
 */
package com.belrazo.binder.ui.vo;

import java.util.Date;

/** A meet being scheduled: its times and zone, topic, agenda, password and options. */
public class MeetInfo {
    /**
     * The Date is kept by reference, so a caller that later changes the object it passed also
     * changes the start stored here; the same holds for the end.
     */
    private Date startTime;
    private Date endTime;
    /**
     * The zone is a separate id string, not part of the two dates, and nothing here checks that it
     * names a real zone.
     */
    private String timeZoneId;
    private String topic;
    private String agenda;
    private String password;
    private boolean allowCalendarSync;
    private boolean offline;

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getAgenda() {
        return agenda;
    }

    public void setAgenda(String agenda) {
        this.agenda = agenda;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isAllowCalendarSync() {
        return allowCalendarSync;
    }

    public void setAllowCalendarSync(boolean allowCalendarSync) {
        this.allowCalendarSync = allowCalendarSync;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }
}
