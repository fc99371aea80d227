package com.renrafen.keyboardlib.bean;

/**
 * One theme of the store: its name and the package of the app that holds it.
 */
public class ThemeStoreItem {
    public String name;
    public String realPkgName;
}
