package com.belrazo.binder.ui.meet.participant;

import android.support.v4.app.Fragment;

/**
 * The list of the live meet's participants, opened in its own screen.
 */
public class ParticipantsFragment extends Fragment {
}
