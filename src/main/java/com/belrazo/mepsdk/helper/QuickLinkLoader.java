/*
 * Builds the quick-link list from a JSON array stored in the organization tags, choosing the
 * client or internal key by the current user's role. Each element is bound to QuickLinkData with
 * Gson. App links not meant for Android are dropped, and the rest are sorted by order number.
 */
package com.belrazo.mepsdk.helper;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.mepsdk.dashboard.QuickLinkData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class QuickLinkLoader {
    /**
     * Returns an empty list when the tags are missing, the key is absent or empty, or the JSON
     * cannot be read. That list is Collections.emptyList, so callers cannot add to it.
     */
    public static List<QuickLinkData> loadQuickLinks() {
        JSONObject data = ProfileInteractorImpl.getInstance().getOrgTags();
        String propKey;
        propKey = ProfileInteractorImpl.getInstance().getCurrentUser().isClient() ? "Quick_Links_Client"
                : "Quick_Links_Internal";

        if (data != null) {
            String quickLinksJson = data.optString(propKey, "");
            if (!TextUtils.isEmpty(quickLinksJson)) {
                JsonParser parser = new JsonParser();
                try {
                    // getAsJsonArray throws IllegalStateException when the value is not an array,
                    // and the last catch turns that into an empty result.
                    JsonArray array = parser.parse(quickLinksJson).getAsJsonArray();
                    Gson gson = new Gson();
                    List<QuickLinkData> result = new ArrayList<>();
                    for (JsonElement jsonElement : array) {
                        result.add(gson.fromJson(jsonElement, QuickLinkData.class));
                    }
                    removeHiddenAppLinks(result);
                    // Collections.sort is stable, so links with equal order numbers keep their
                    // JSON order.
                    Collections.sort(result, byOrder);
                    return result;
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JsonIOException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
        return Collections.emptyList();
    }

    /**
     * Removes entries in place through the iterator. An entry is dropped only when its identity is
     * app and its platform list exists without android. An app link listing ios alone is removed,
     * one listing ios and android stays, and an app link with no platform list stays. Links of any
     * other identity are kept.
     */
    private static void removeHiddenAppLinks(List<QuickLinkData> links){
        if(links != null) {
            for(Iterator<QuickLinkData> i =  links.iterator(); i.hasNext();){
                QuickLinkData item = i.next();
                if(item != null && APP_IDENTITY.equals(item.getIdentity())) {
                    List<String> platforms = item.getPlatform();
                    if(platforms != null && !platforms.contains(PLATFORM_ANDROID)){
                        i.remove();
                    }
                }
            }
        }
    }

    private static final String APP_IDENTITY = "app";
    private static final String PLATFORM_ANDROID = "android";

    /**
     * Sorts ascending by order number: 1 comes before 3, and equal numbers compare as 0.
     */
    private static final Comparator<QuickLinkData> byOrder = new Comparator<QuickLinkData>() {
        @Override
        public int compare(QuickLinkData lhs, QuickLinkData rhs) {
            if (lhs.getOrderNumber() > rhs.getOrderNumber()) {
                return 1;
            } else if (lhs.getOrderNumber() < rhs.getOrderNumber()) {
                return -1;
            }
            return 0;
        }
    };

}
