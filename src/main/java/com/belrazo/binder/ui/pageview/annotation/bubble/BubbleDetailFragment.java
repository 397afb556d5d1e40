package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.support.v4.app.Fragment;

/**
 * The bubble tag detail screen, opened by class name in the fragment-hosting activity; its
 * result carries the edited tag as "BubbleTagData".
 */
public class BubbleDetailFragment extends Fragment {
}
