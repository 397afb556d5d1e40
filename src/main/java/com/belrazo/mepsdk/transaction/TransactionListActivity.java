package com.belrazo.mepsdk.transaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.framework.base.BaseActivity;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;

/**
 * The user's action items (transactions); it shows its empty state until the transaction list is
 * served.
 */
public class TransactionListActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, TransactionListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mep_fragment_simple_list);
        ListView list = findViewById(R.id.simple_list);
        list.setEmptyView(findViewById(R.id.simple_empty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>()));
    }
}
