package com.radaee.pdf;

import android.content.Context;

/**
 * Stand-in for the native PDF library's Global (no registry here serves it). The native engine and
 * its licence are not part of this build, so Init reports the library as not licensed and the app
 * falls back to the system PDF API.
 */
public class Global {

    public static boolean Init(Context context) {
        return false;
    }
}
