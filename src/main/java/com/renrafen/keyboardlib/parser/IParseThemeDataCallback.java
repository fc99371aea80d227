/*
 * Receives the result of JsonParser.parseThemeData: exactly one of the two methods is called.
 */
package com.renrafen.keyboardlib.parser;

import com.renrafen.keyboardlib.bean.ThemeStoreItem;

import java.util.List;

public interface IParseThemeDataCallback {
    void onSuccess(List<ThemeStoreItem> list);

    void onError();
}
