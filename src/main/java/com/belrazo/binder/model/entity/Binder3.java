package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A binder seen from a user's list (the user object, the binder's item id in it), e.g. the
 * personal meet room.
 */
public class Binder3 extends BaseEntity {

    public String getMeetUrl() {
        return getStringProperty("meet_url");
    }

    public String getMeetKey() {
        return getStringProperty("meet_key");
    }

    public int getMemberCount() {
        return getIntProperty("member_count");
    }

    public boolean isRestricted() {
        return getBooleanProperty("is_restricted");
    }

    public boolean isTransactionBinder() {
        return getBooleanProperty("is_transaction");
    }

    /** The binder's transactions (items of the binder's own object). */
    public List<BinderTransaction> getTransactions() {
        List<BinderTransaction> transactions = new ArrayList<>();
        List<String> ids = getListProperty("transactions");
        if (ids != null) {
            for (String transactionId : ids) {
                BinderTransaction transaction = new BinderTransaction();
                transaction.setObjectId(id);
                transaction.setId(transactionId);
                transactions.add(transaction);
            }
        }
        return transactions;
    }
}
