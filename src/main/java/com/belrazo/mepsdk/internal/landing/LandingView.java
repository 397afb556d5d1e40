/*
 * Extends the base view with a callback that receives the loaded group.
 */
package com.belrazo.mepsdk.internal.landing;

import com.belrazo.binder.framework.base.BaseView;
import com.belrazo.binder.model.entity.Binder3;

public interface LandingView extends BaseView {
    void onGroupLoaded(Binder3 g);
}
