package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Binder3;

import java.util.Date;

/** A row of the meet list: a day (its date and label, the date key) and the meet on it, or none. */
public class ScheduleItem {
    private Date date;
    private String label;
    private final Binder3 meet;

    public ScheduleItem(Date date, String label, Binder3 meet) {
        this.date = date;
        this.label = label;
        this.meet = meet;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Binder3 getMeet() {
        return meet;
    }
}
