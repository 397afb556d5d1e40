/*
 * Shows the binder's transactions that are not completed as text rows. loadItems takes the binder
 * id from its arguments, openTransactions collects the open transactions, and each one becomes a
 * row holding its name.
 */
package com.belrazo.binder.common.transaction;

import android.os.Bundle;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityStore;
import com.belrazo.binder.ui.common.TextListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The open transactions of a binder (argument "binderId").
 */
public class TransactionsFragment extends TextListFragment {

    @Override
    protected List<String> loadItems(Bundle args) {
        List<String> names = new ArrayList<>();
        for (BinderTransaction transaction : openTransactions(args.getString("binderId"))) {
            names.add(nameOf(transaction));
        }
        return names;
    }

    /** The binder's transactions not completed yet. */
    public static List<BinderTransaction> openTransactions(String binderId) {
        List<BinderTransaction> open = new ArrayList<>();
        // The binder is reached through the store's current object id plus the given binder id.
        // The result keeps the order in which getTransactions returns them.
        Binder3 binder = new Binder3();
        binder.setObjectId(EntityStore.getCurrentObjectId());
        binder.setId(binderId);
        for (BinderTransaction transaction : binder.getTransactions()) {
            if (!transaction.isCompleted()) {
                open.add(transaction);
            }
        }
        return open;
    }
}
