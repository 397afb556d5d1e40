package com.belrazo.binder.model.vo;

import java.util.List;

/**
 * Whom to invite into a binder.
 */
public class InviteesVO {

    private List<String> emails;

    private List<String> userIds;

    private List<String> uniqueIds;

    public List<String> getEmails() {
        return emails;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public List<String> getUniqueIds() {
        return uniqueIds;
    }

    public void setUniqueIds(List<String> uniqueIds) {
        this.uniqueIds = uniqueIds;
    }
}
