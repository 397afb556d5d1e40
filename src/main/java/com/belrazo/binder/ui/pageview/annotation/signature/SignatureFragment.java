package com.belrazo.binder.ui.pageview.annotation.signature;

import android.support.v4.app.Fragment;

/**
 * The signature screen, opened by class name in the fragment-hosting activity; the signature
 * file it keeps is named by the preference KEY_SIGNATURE_PATH.
 */
public class SignatureFragment extends Fragment {
}
