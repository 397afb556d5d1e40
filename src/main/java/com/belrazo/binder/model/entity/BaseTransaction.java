package com.belrazo.binder.model.entity;

/**
 * What a transaction is made of.
 */
public class BaseTransaction extends BaseEntity {

    /**
     * One step of a transaction (an item of the transaction's binder), read by property name.
     */
    public static class Step extends BaseEntity {

        /** The assignee, a member of the step's binder, or null when unassigned. */
        public BaseMember getAssignee() {
            String userId = getStringProperty("assignee");
            if (userId == null) {
                return null;
            }
            BaseMember member = new BaseMember();
            member.setObjectId(objectId);
            member.setId(userId);
            return member;
        }

        public int getOrder() {
            return getIntProperty("order_number");
        }

        public boolean isAssignedToGuest() {
            return getBooleanProperty("is_assigned_to_guest");
        }

        public boolean isCompleted() {
            return getBooleanProperty("is_completed");
        }
    }
}
