package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Binder3;

/**
 * Carries a binder to a screen in its arguments (wrapped with Parcels).
 */
@org.parceler.Parcel
public class BinderVoMapper {

    Binder3 binder;

    public Binder3 getBinder() {
        return binder;
    }

    public void setBinder(Binder3 binder) {
        this.binder = binder;
    }
}
