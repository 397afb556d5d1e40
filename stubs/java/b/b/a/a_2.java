package b.b.a;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import net.londatiga.android.ActionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the action sheet library the app names under an obfuscated name (no registry
 * serves it): a dialog listing actions above a cancel button. Built with a() and its builder
 * (d_2); the listener (b_2) hears the chosen action's id or the cancel.
 */
public class a_2 extends DialogFragment {

    /** Hears the action sheet. */
    public interface b_2 {
        /** An action was chosen: its id. */
        void a(a_2 actionSheet, int itemId);

        /** The sheet closed; isCancel when by cancel. */
        void a(a_2 actionSheet, boolean isCancel);
    }

    /** Builds and shows an action sheet. */
    public static class d_2 {
        private final Context context;
        private final FragmentManager fragmentManager;
        private String cancelTitle;
        private boolean cancelableOnTouchOutside;
        private b_2 listener;
        private List<ActionItem> items = new ArrayList<>();
        private String tag = "action_sheet";

        d_2(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
        }

        /** The cancel button's title. */
        public d_2 a(String cancelTitle) {
            this.cancelTitle = cancelTitle;
            return this;
        }

        /** Whether a touch outside cancels. */
        public d_2 a(boolean cancelable) {
            this.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public d_2 a(b_2 listener) {
            this.listener = listener;
            return this;
        }

        /** The actions listed. */
        public d_2 a(List<ActionItem> items) {
            this.items = new ArrayList<>(items);
            return this;
        }

        /** The fragment tag the sheet is shown under. */
        public d_2 b(String tag) {
            this.tag = tag;
            return this;
        }

        /** Shows the sheet. */
        public a_2 b() {
            a_2 sheet = new a_2();
            sheet.builder = this;
            sheet.show(fragmentManager, tag);
            return sheet;
        }
    }

    private d_2 builder;

    public static d_2 a(Context context, FragmentManager fragmentManager) {
        return new d_2(context, fragmentManager);
    }

    /** Closes the sheet, as after a configuration change left it without its builder. */
    public void C3() {
        dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (builder == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        final List<ActionItem> items = builder.items;
        String[] titles = new String[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = builder.context.getString(items.get(i).b());
        }
        AlertDialog dialog = new AlertDialog.Builder(builder.context)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (builder.listener != null) {
                            builder.listener.a(a_2.this, items.get(which).a());
                            builder.listener.a(a_2.this, false);
                        }
                    }
                })
                .setNegativeButton(builder.cancelTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (builder.listener != null) {
                            builder.listener.a(a_2.this, true);
                        }
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(builder.cancelableOnTouchOutside);
        return dialog;
    }
}
