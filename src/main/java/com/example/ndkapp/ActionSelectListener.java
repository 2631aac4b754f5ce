package com.example.ndkapp;

/**
 * Called by CustomActionWebView once a custom selection-menu item is chosen.
 */
public interface ActionSelectListener {
    // text: the chosen menu item's title, url: the selected text, start: where the selection starts
    void onClick(String text, String url, int start);
}
