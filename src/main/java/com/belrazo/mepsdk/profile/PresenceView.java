/*
 * View contract that the presence presenters use to display a member's presence status.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.service.OutOfOfficeConfig;
import com.belrazo.binder.framework.base.BaseView;

public interface PresenceView extends BaseView {
    void showPresenceInfo(OutOfOfficeConfig.PresenceInfo presenceInfo);
}
