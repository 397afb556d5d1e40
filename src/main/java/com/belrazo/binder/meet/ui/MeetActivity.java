package com.belrazo.binder.meet.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * The screen that hosts a running meet. AppUtils finishes every one but the current, so at most
 * one meet screen stays open.
 */
public class MeetActivity extends AppCompatActivity {
}
