package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.support.v4.app.Fragment;

/**
 * The voice bubble editor screen, opened by class name in the fragment-hosting activity.
 */
public class VoiceBubbleFragment extends Fragment {
}
