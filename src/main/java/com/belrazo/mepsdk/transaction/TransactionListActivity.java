/*
 * Lists the user's transactions by name and keeps the list current through a repository watch that
 * starts in onCreate and is released in onDestroy. Each result replaces both the transaction list
 * and the adapter's names in the same order, so a tapped position maps straight to the transaction
 * that TransactionUtils opens. Errors from the watch are only logged; the list keeps its last
 * contents, and the empty view shows while there are no rows.
 */
package com.belrazo.mepsdk.transaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.framework.base.BaseActivity;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.sdk.service.TransactionRepositoryImpl;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.TransactionRepository;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.helper.TransactionUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The user's action items (transactions) from the server; a tap opens one.
 */
public class TransactionListActivity extends BaseActivity {

    private static final String TAG = "TransactionListActivity";

    private TransactionRepository repository;

    public static Intent createIntent(Context context) {
        return new Intent(context, TransactionListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mep_fragment_simple_list);
        final ListView list = findViewById(R.id.simple_list);
        list.setEmptyView(findViewById(R.id.simple_empty));
        // Runs in step with the adapter's names: index i in both belongs to the same transaction.
        final List<BinderTransaction> transactions = new ArrayList<>();
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TransactionUtils.openTransactionDetail(TransactionListActivity.this, transactions.get(position));
            }
        });
        repository = new TransactionRepositoryImpl();
        // Each onCompleted clears and rebuilds both lists from the full result instead of
        // appending, so repeated deliveries never duplicate rows.
        repository.watchTransactions(new BaseApi.Callback<Collection<BinderTransaction>>() {
            @Override
            public void onCompleted(Collection<BinderTransaction> result) {
                transactions.clear();
                transactions.addAll(result);
                adapter.clear();
                for (BinderTransaction transaction : result) {
                    adapter.add(transaction.getStringProperty("name"));
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.w(TAG, "watchTransactions: errorCode={}, errorMessage={}", errorCode, errorMessage);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the repository created in onCreate before the activity goes away.
        repository.cleanup();
        super.onDestroy();
    }
}
