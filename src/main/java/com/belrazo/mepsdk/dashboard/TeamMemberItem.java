package com.belrazo.mepsdk.dashboard;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.Relation;

/**
 * One member of the user's team on the dashboard: a relation of the user.
 */
public class TeamMemberItem {

    private final Relation relation;

    public TeamMemberItem(Relation relation) {
        this.relation = relation;
    }

    public Relation getRelation() {
        return relation;
    }

    public BaseMember getMember() {
        return relation;
    }
}
