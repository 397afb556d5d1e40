package com.belrazo.mepsdk.transaction.filter;

/**
 * One filter of a transaction list: the transaction type it lets through.
 */
public class FilterCondition {

    private final int type;

    public FilterCondition(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
