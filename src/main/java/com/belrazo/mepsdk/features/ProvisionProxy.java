/*
 * Shows a dialog listing the ways to begin a conversation. Its single entry opens
 * CreateChatActivity.
 */
package com.belrazo.mepsdk.features;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.internal.landing.CreateChatActivity;

/**
 * The ways to start a conversation, offered on a long press of the landing's "+".
 */
public class ProvisionProxy {

    public static void showOptions(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setItems(new CharSequence[]{activity.getString(R.string.New_Conversation)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The which index is not checked, because there is only one item;
                                // adding a second entry means branching on it.
                                activity.startActivity(new Intent(activity, CreateChatActivity.class));
                            }
                        })
                .show();
    }
}
