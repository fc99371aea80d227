/*
 * Turns a store server response body into ThemeStoreItem objects and reports the result through
 * the callback.
 */
package com.renrafen.keyboardlib.parser;

import com.renrafen.keyboardlib.bean.ThemeStoreItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JsonParser {
    /**
     * The store server's body is a JSON array of {"name", "pkg_name"} objects. A body that is not
     * such an array calls onError.
     */
    public static void parseThemeData(String json, IParseThemeDataCallback callback) {
        List<ThemeStoreItem> list = new ArrayList<>();
        try {
            // A null or malformed body, or a non-array body, throws JSONException here.
            JSONArray themes = new JSONArray(json);
            for (int i = 0; i < themes.length(); i++) {
                // A missing name or pkg_name in any object also throws, which discards the whole
                // page. The callback never receives a partial list.
                JSONObject theme = themes.getJSONObject(i);
                ThemeStoreItem item = new ThemeStoreItem();
                item.name = theme.getString("name");
                item.realPkgName = theme.getString("pkg_name");
                list.add(item);
            }
        } catch (JSONException e) {
            callback.onError();
            return;
        }
        // An empty array such as [] succeeds with an empty list. This call sits outside the try,
        // so an exception thrown by the callback is never turned into onError.
        callback.onSuccess(list);
    }
}
