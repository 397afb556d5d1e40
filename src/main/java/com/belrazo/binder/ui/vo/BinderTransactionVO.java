package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderTransaction;

/**
 * Carries a transaction to a screen in its arguments (wrapped with Parcels): the ids that find it
 * in the local store again.
 */
@org.parceler.Parcel
public class BinderTransactionVO {

    String objectId;
    String itemId;

    public BinderTransaction getTransaction() {
        BinderTransaction transaction = new BinderTransaction();
        transaction.setObjectId(objectId);
        transaction.setId(itemId);
        return transaction;
    }

    public void setTransaction(BinderTransaction transaction) {
        objectId = transaction.getObjectId();
        itemId = transaction.getId();
    }
}
