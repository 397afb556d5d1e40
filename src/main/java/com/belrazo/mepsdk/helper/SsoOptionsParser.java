/*
 * Converts single-sign-on options between a JSON array of title, url and type entries and
 * SsoOptions, and checks the copy stored in preferences. Type 1 fills the SSO pair, type 2 the
 * local pair, and type 3 both. toJsonString writes the same codes back, merging them into one type
 * 3 entry when the two titles match.
 */
package com.belrazo.mepsdk.helper;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.SsoOptions;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.util.PrefUtils;
import com.belrazo.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SsoOptionsParser {
    public static SsoOptions parseSsoOptions(String rawString) {
        final String K_TITLE = "title";
        final String K_URL = "url";
        final String K_TYPE = "type";
        final int TYPE_SSO = 0x01;

        String l_title = null;
        String l_url = null;
        String s_title = null;
        String s_url = null;

        // Null or empty input, or any JSON error, yields a default SsoOptions rather than a
        // partial one.
        if (!TextUtils.isEmpty(rawString)) {
            try {
                JSONArray idps = new JSONArray(rawString);
                for (int i = 0; i < idps.length(); i += 1) {
                    // getJSONObject throws when an element is not an object, which abandons the
                    // whole array in favour of the default result.
                    JSONObject idp = idps.getJSONObject(i);

                    String title = idp.optString(K_TITLE, null);
                    String url = idp.optString(K_URL, null);
                    int type = idp.optInt(K_TYPE, 0);
                    // Entries with a missing or unknown type are skipped, and a later entry
                    // overwrites an earlier one for the same pair. A type 1 entry followed by a
                    // type 3 entry leaves both pairs holding the type 3 title and url.
                    switch (type) {
                        case TYPE_SSO:
                            s_title = title;
                            s_url = url;
                            break;
                        case 0x02:
                            l_title = title;
                            l_url = url;
                            break;
                        case 0x03:
                            l_title = title;
                            l_url = url;
                            s_title = title;
                            s_url = url;
                            break;
                    }
                }
                return new SsoOptions(l_title, l_url, s_title, s_url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new SsoOptions();
    }

    public static String toJsonString(SsoOptions options) {
        JSONArray array = new JSONArray();
        JSONObject jsonObject;
        try {
            // Local and SSO with the same title
            if (!TextUtils.isEmpty(options.localTitle)
                    && options.localTitle.equals(options.ssoTitle)) {
                jsonObject = new JSONObject();
                jsonObject.put("title", options.localTitle);
                jsonObject.put("url", options.localUrl);
                jsonObject.put("type", 0x3);
                array.put(jsonObject);
            } else {
                if (!TextUtils.isEmpty(options.localUrl)) {
                    jsonObject = new JSONObject();
                    jsonObject.put("title", options.localTitle);
                    jsonObject.put("url", options.localUrl);
                    jsonObject.put("type", 0x2);
                    array.put(jsonObject);
                }

                if (!TextUtils.isEmpty(options.ssoUrl)) {
                    jsonObject = new JSONObject();
                    jsonObject.put("title", options.ssoTitle);
                    jsonObject.put("url", options.ssoUrl);
                    jsonObject.put("type", 0x1);
                    array.put(jsonObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /**
     * Reads the stored array from preferences. Returns true only when it yields a non-empty SSO
     * url, which comes from a type 1 or type 3 entry; a missing value gives false.
     */
    public static boolean hasLocalSso() {
        SsoOptions options = new SsoOptions();
        String raw = (String) PrefUtils.getValue(
                AppEnvironment.getAppContext(), "moxo_idps", "");
        if (!TextUtils.isEmpty(raw)) {
            options = parseSsoOptions(raw);
        }
        Log.i("SSOHelper", "readLocalSsoOptions(), {}", options);
        return !TextUtils.isEmpty(options.ssoUrl);
    }
}
