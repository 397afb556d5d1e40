/*
 * Matches a transaction against filter conditions by comparing type numbers, returning as soon as
 * one type is equal.
 */
package com.belrazo.mepsdk.transaction.filter;

import com.belrazo.binder.model.entity.BinderTransaction;

import java.util.List;

/**
 * Lets a transaction through when any of the conditions lets it through.
 */
public class TransactionMatcher {

    private final List<FilterCondition> conditions;

    public TransactionMatcher(List<FilterCondition> conditions) {
        this.conditions = conditions;
    }

    /**
     * An empty condition list matches nothing, so every transaction is rejected.
     */
    public boolean matches(BinderTransaction transaction) {
        for (FilterCondition condition : conditions) {
            if (condition.getType() == transaction.getType()) {
                return true;
            }
        }
        return false;
    }
}
