package com.belrazo.binder.core.base;

import com.belrazo.binder.ui.common.ScrollTracker;

/**
 * A screen that shows tagged dialogs and hears their buttons.
 */
public interface DialogHost {
    interface Listener extends ScrollTracker.DialogListener {
    }
}
