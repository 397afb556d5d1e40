package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderTransaction;

/**
 * Carries a transaction to a screen in its arguments (wrapped with Parcels).
 */
@org.parceler.Parcel
public class BinderTransactionVO {

    BinderTransaction transaction;

    public BinderTransaction getTransaction() {
        return transaction;
    }

    public void setTransaction(BinderTransaction transaction) {
        this.transaction = transaction;
    }
}
