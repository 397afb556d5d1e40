/*
 * Reads a Parceler-wrapped BinderTransactionVO from the arguments and fills the inflated details
 * layout from its transaction: the name, one status label and a list of its steps. With no
 * arguments, no VO or no transaction, the layout is returned unfilled.
 */
package com.belrazo.mepsdk.transaction.details;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BaseTransaction;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.vo.BinderTransactionVO;
import com.belrazo.mepsdk.R;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one transaction, handed over as "BinderTransactionVO" (see TransactionUtils): its name,
 * whether it is completed or waits for the user or for others, and its steps, each done or pending.
 */
public class TransactionDetailsFragment extends Fragment {

    public static final String TAG = TransactionDetailsFragment.class.getSimpleName();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_transaction_details, container, false);
        // Parcels.unwrap gives back the object that Parcels.wrap stored, so the sender must put it
        // under this same key.
        BinderTransactionVO vo = getArguments() == null ? null
                : (BinderTransactionVO) Parcels.unwrap(getArguments().getParcelable("BinderTransactionVO"));
        BinderTransaction transaction = vo == null ? null : vo.getTransaction();
        // The status takes the first case that holds: completed, then pending my action, then
        // waiting for others. A completed transaction therefore never shows as pending.
        if (transaction != null) {
            ((TextView) view.findViewById(R.id.tv_title)).setText(transaction.getStringProperty("name"));
            ((TextView) view.findViewById(R.id.tv_status)).setText(transaction.isCompleted() ? R.string.Completed
                    : transaction.isPendingMyAction() ? R.string.Pending_my_action : R.string.Waiting_for_others);
            List<String> steps = new ArrayList<>();
            for (BaseTransaction.Step step : transaction.getSteps()) {
                // Each row reads as the step name, a colon and Done or Pending, for example "Sign:
                // Pending".
                steps.add(step.getStringProperty("name") + ": " + getString(step.isCompleted() ? R.string.Done : R.string.Pending));
            }
            ((ListView) view.findViewById(R.id.simple_list)).setAdapter(
                    new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, steps));
        }
        return view;
    }
}
