package com.belrazo.binder.ui.meet.dialin;

import android.support.v4.app.Fragment;

/**
 * The dial-in numbers of the live meet, opened in its own screen.
 */
public class DialInFragment extends Fragment {
}
