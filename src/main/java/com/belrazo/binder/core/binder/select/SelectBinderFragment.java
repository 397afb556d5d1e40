package com.belrazo.binder.core.binder.select;

import android.support.v4.app.Fragment;

/**
 * Picks a binder (and a folder in it) as the target of an action, opened in its own screen with
 * the action in its arguments.
 */
public class SelectBinderFragment extends Fragment {
}
