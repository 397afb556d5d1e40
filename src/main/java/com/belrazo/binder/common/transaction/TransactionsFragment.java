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
        Binder3 binder = new Binder3();
        binder.setObjectId(EntityStore.getCurrentObjectId());
        binder.setId(args.getString("binderId"));
        for (BinderTransaction transaction : binder.getTransactions()) {
            if (!transaction.isCompleted()) {
                names.add(nameOf(transaction));
            }
        }
        return names;
    }
}
