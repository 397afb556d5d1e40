package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.common.AlertDialogBuilder;

/**
 * The app's alert dialogs: a title, a message and one button (OK unless given).
 */
public class MXAlertDialog {

    /**
     * Told when the dialog's button is pressed.
     */
    public interface OnButtonClickListener {
        void onClick();
    }

    /**
     * Told when the user confirms.
     */
    public interface OnConfirmListener {
        void onConfirm();

        /** The user declined; nothing by default. */
        default void onCancel() {
        }
    }

    /**
     * Told which option the user picked, or that none was.
     */
    public interface OnOptionSelectedListener {
        void onOptionSelected(int option);

        void onCancel();
    }

    /**
     * Asks to confirm: the message with the confirm button (a string resource) and Cancel.
     */
    public static void showConfirm(Context context, String title, String message, int buttonRes,
                                   final OnConfirmListener listener) {
        new android.support.v7.app.AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .show();
    }

    /**
     * Offers the options (string resources); the listener gets the one picked, by its resource.
     */
    public static void showOptions(Context context, String title, final java.util.List<Integer> options,
                                   final OnOptionSelectedListener listener) {
        String[] labels = new String[options.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = context.getString(options.get(i));
        }
        new android.support.v7.app.AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onOptionSelected(options.get(which));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .show();
    }

    /**
     * Told when the alert is closed by its button.
     */
    public interface AlertListener {
        void onDismiss();
    }

    public static void showAlert(Context context, String message, OnButtonClickListener listener) {
        showAlert(context, null, message, android.R.string.ok, listener);
    }

    public static void showAlertWithButton(Context context, String message, int buttonRes,
                                           OnButtonClickListener listener) {
        showAlert(context, null, message, buttonRes, listener);
    }

    public static void showAlert(Context context, String title, String message, int buttonRes,
                                 final OnButtonClickListener listener) {
        build(context, title, message).setPositiveButton(buttonRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        }).show();
    }

    public static void show(Activity activity, String message, AlertListener listener) {
        show(activity, null, message, android.R.string.ok, listener);
    }

    public static void show(Activity activity, String title, String message, int buttonRes,
                            final AlertListener listener) {
        build(activity, title, message).setPositiveButton(buttonRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        }).show();
    }

    /**
     * A dialog needs a screen: an application context is replaced by the activity in front.
     */
    private static AlertDialogBuilder build(Context context, String title, String message) {
        Context host = context instanceof Activity || AppEnvironment.getCurrentActivity() == null
                ? context : AppEnvironment.getCurrentActivity();
        AlertDialogBuilder builder = new AlertDialogBuilder(host);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        return builder;
    }

    /**
     * Told when a shown or hidden progress has finished its change.
     */
    public interface Callback {
        void onDone();
    }

    /**
     * Told which of two buttons the user pressed.
     */
    public interface OnChoiceListener {
        void onConfirm();

        void onCancel();
    }

    /** Asks the user to confirm; the listener hears the choice. */
    public static void showConfirm(Context context, String title, String message, int confirmRes,
                                   int cancelRes, final OnChoiceListener listener) {
        build(context, title, message)
                .setPositiveButton(confirmRes, (dialog, which) -> {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton(cancelRes, (dialog, which) -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }).show();
    }
}
