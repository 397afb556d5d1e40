package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A transaction (a flow of steps) of a binder; item of the binder's object.
 */
@org.parceler.Parcel
public class BinderTransaction extends BaseEntity {

    /** 10 for a transaction that needs steps of its members (an approval). */
    public int getType() {
        return getIntProperty("type");
    }

    public int getWorkflowType() {
        return getIntProperty("workflow_type");
    }

    public boolean isCompleted() {
        return getBooleanProperty("is_completed");
    }

    public boolean isCreatedByMe() {
        return getBooleanProperty("is_created_by_me");
    }

    public boolean isPendingMyAction() {
        return getBooleanProperty("is_pending_my_action");
    }

    public int getBadgeCount() {
        return getIntProperty("badge_count");
    }

    /** The steps in ascending order (items of the transaction's binder). */
    public List<BaseTransaction.Step> getSteps() {
        List<BaseTransaction.Step> steps = new ArrayList<>();
        List<String> ids = getListProperty("steps");
        if (ids != null) {
            for (String stepId : ids) {
                BaseTransaction.Step step = new BaseTransaction.Step();
                step.setObjectId(objectId);
                step.setId(stepId);
                steps.add(step);
            }
        }
        return steps;
    }
}
