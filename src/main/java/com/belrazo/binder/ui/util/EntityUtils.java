package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderItem;

/**
 * Facts about binder items.
 */
public class EntityUtils {

    /** An item under the binder's security setting (not shared out of the app). */
    public static boolean isSecured(BinderItem item) {
        return item != null && item.getBooleanProperty("is_secured");
    }

    /** The text an item shows: its name, else its text. */
    public static String getDisplayText(BaseEntity item) {
        if (item == null) {
            return "";
        }
        String name = item.getStringProperty("name");
        if (name != null && !name.isEmpty()) {
            return name;
        }
        String text = item.getStringProperty("text");
        return text == null ? "" : text;
    }
}
