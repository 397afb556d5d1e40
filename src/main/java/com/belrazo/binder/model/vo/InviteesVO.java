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

    /** User ids of contacts (entries of the inviter's contact list). */
    private List<String> contactIds;

    /** Ids of teams, each standing for its users. */
    private List<String> teamIds;

    public List<String> getContactIds() {
        return contactIds;
    }

    public void setContactIds(List<String> contactIds) {
        this.contactIds = contactIds;
    }

    public List<String> getTeamIds() {
        return teamIds;
    }

    public void setTeamIds(List<String> teamIds) {
        this.teamIds = teamIds;
    }

    /** Phone numbers of people invited by phone. */
    private List<String> phones;

    public List<String> getPhones() {
        return phones;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }
}
