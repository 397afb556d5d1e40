package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.FlowItem;

/**
 * The presenter of the flow screen (BinderFlowFragment): one to-do of a binder, its comments,
 * members and files, as BinderFlowPresenter drives them.
 */
public class TodoFlowPresenter extends BinderFlowPresenter<BinderFlowView, FlowItem>
        implements FlowPresenter<BinderFlowView> {
}
