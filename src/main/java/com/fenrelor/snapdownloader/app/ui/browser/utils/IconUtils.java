/*
 * Finds an icon URL for a page and passes it to a listener. An icon cached in IconModel is passed
 * at once; otherwise the page URL is appended to the service address, and the first entry of the
 * response's "icons" array is passed on and then cached. A failed request passes an empty string.
 */
package com.fenrelor.snapdownloader.app.ui.browser.utils;

import android.text.TextUtils;

import com.fenrelor.snapdownloader.app.network.API;
import com.fenrelor.snapdownloader.app.network.APIListener;
import com.fenrelor.snapdownloader.app.table.IconModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IconUtils {
    public interface OnGotListener { void onGot(String url); }

    /**
     * The icon lookup service; a setting, so a test can point it at a local server.
     */
    public static String ICON_SERVICE_URL = "http://icons.better-idea.org/allicons.json?pretty=true&url=";

    public static void get(final String url, final OnGotListener listener) {
        String iconUrl = IconModel.getIcon(url);
        // Both a null and an empty cached value count as a miss and trigger a request.
        if (TextUtils.isEmpty(iconUrl)) {
            API.callUrl(ICON_SERVICE_URL + url, new APIListener.OnString() {
                @Override
                public void onSuccess(String body) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        JSONArray jsonArray = jsonObject.optJSONArray("icons");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            String icon = jsonArray.getJSONObject(0).getString("url");
                            listener.onGot(icon);
                            IconModel.add(url, icon);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String error) {
                    // An empty string signals that no icon was found.
                    listener.onGot("");
                }
            });
        } else {
            listener.onGot(iconUrl);
        }
    }
}
