package com.belrazo.binder.ui.meet;

import android.support.v7.app.AppCompatActivity;

/**
 * The screen that hosts the live meet.
 */
public class LiveMeetActivity extends AppCompatActivity {
}
