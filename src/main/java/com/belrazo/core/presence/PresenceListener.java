package com.belrazo.core.presence;

import com.belrazo.binder.service.OutOfOfficeConfig;

import java.util.Collection;

/** Hears the presence of queried users when it arrives. */
public interface PresenceListener {
    void onPresenceUpdated(Collection<OutOfOfficeConfig.UserPresence> data);
}
