package com.belrazo.binder.common.branding;

import com.belrazo.binder.model.entity.BaseEntity;

/**
 * The org's branding. No org branding is loaded into the app yet, so there is no logo: its URL is
 * empty and a download reports that there is none.
 */
public final class BrandingManager {
    private static final BrandingManager INSTANCE = new BrandingManager();

    private String logoUrl;

    private BrandingManager() {
    }

    public static BrandingManager getInstance() {
        return INSTANCE;
    }

    /** The org has no brand colour of its own, so it is the theme's primary colour. */
    public int getBrandColor() {
        return com.belrazo.binder.common.theme.ThemeManager.getInstance().getPrimaryColor();
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void downloadLogo(BaseEntity.EntityListener listener) {
        if (logoUrl != null) {
            listener.onCompleted(logoUrl, logoUrl);
        } else {
            listener.onError(null, 404, "no logo");
        }
    }

    /** Whether the org hides the "powered by" logo; shown unless its branding says so. */
    public boolean isPoweredByHidden() {
        return false;
    }
}
