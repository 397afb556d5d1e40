package com.belrazo.binder.ui.flow;

import android.view.View;

/**
 * The details part of a flow screen, shown above the flow's items.
 */
public interface FlowDetails {
    View getView();
}
