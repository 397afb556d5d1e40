package com.belrazo.mepsdk.transaction.details;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.vo.BinderTransactionVO;

import org.parceler.Parcels;

/**
 * Shows one transaction, handed over as "BinderTransactionVO" (see TransactionUtils).
 */
public class TransactionDetailsFragment extends Fragment {

    public static final String TAG = TransactionDetailsFragment.class.getSimpleName();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getContext());
        BinderTransactionVO vo = getArguments() == null ? null
                : (BinderTransactionVO) Parcels.unwrap(getArguments().getParcelable("BinderTransactionVO"));
        BinderTransaction transaction = vo == null ? null : vo.getTransaction();
        if (transaction != null) {
            view.setText(transaction.getStringProperty("name"));
        }
        return view;
    }
}
