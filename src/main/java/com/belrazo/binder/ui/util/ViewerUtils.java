package com.belrazo.binder.ui.util;

import com.belrazo.binder.framework.util.ClipboardUtils;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a chat message's menu does with the place a location file names.
 */
public class ViewerUtils {

    /**
     * The message menu's "Copy address" (its only caller): the address tag of the location file
     * (tags are name / string_value pairs, as the file was created with) goes on the clipboard.
     */
    public static void openPageGroup(BaseEntity group) {
        String tags = group == null ? null : group.getStringProperty("tags");
        try {
            JSONArray list = new JSONArray(tags == null ? "[]" : tags);
            for (int i = 0; i < list.length(); i++) {
                JSONObject tag = list.getJSONObject(i);
                if ("address".equals(tag.optString("name"))) {
                    ClipboardUtils.copy(tag.getString("string_value"));
                    return;
                }
            }
        } catch (JSONException e) {
            Log.w("ViewerUtils", "openPageGroup: tags unread: {}", e.getMessage());
        }
        Log.w("ViewerUtils", "openPageGroup: no address");
    }
}
