package com.belrazo.binder.model.entity;

/**
 * A member of a team or org (item of the user's object).
 */
public class Member extends BaseMember {

    /** The id of the team this member is: its item id. */
    public String getTeamId() {
        return getId();
    }
}
