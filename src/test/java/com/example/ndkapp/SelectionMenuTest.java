/*
 * Tests the custom selection menu on the main WebView: which titles replace the system items, the
 * script a click evaluates, and what MainActivity does with each chosen title. selectionMenu opens
 * a floating ActionMode whose callback adds a "System" item, so the result shows whether the
 * system entries survived. choose calls the page-facing JSInterface callback by reflection, the
 * way the page script would.
 */
package com.example.ndkapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import java.lang.reflect.Method;

import org.junit.Test;

public class SelectionMenuTest extends AppTestBase {

    // the selection menu as the system would fill it with one item of its own
    private Menu selectionMenu() {
        ActionMode mode = webView.startActionMode(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                menu.add("System");
                return true;
            }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
            public void onDestroyActionMode(ActionMode mode) {
            }
        }, ActionMode.TYPE_FLOATING);
        return mode.getMenu();
    }

    private String titles(Menu menu) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) titles.append(menu.getItem(i).getTitle()).append(' ');
        return titles.toString().trim();
    }

    @Test
    public void customItemsReplaceTheSystemMenu() {
        Menu menu = selectionMenu();
        // The system item is cleared and MainActivity's four default titles remain.
        assertEquals("复制 词意 发音 加入生词库", titles(menu));

        // Id 1 is the second title, 词意, because ids follow list order.
        menu.performIdentifierAction(1, 0);
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("window.getSelection()") && js.contains("JSInterface.callback(s.toString(),'词意',start)"));

        // "true" moves 复制 to the end; "false" leaves the system menu untouched.
        activity.set_menuitems("true");
        assertEquals("词意 发音 加入生词库 复制", titles(selectionMenu()));
        activity.set_menuitems("false");
        assertEquals("System", titles(selectionMenu()));
    }

    private void choose(String title, String text) throws Exception {
        Object jsInterface = shadowOf(webView).getJavascriptInterface("JSInterface");
        Method callback = jsInterface.getClass().getMethod("callback", String.class, String.class, int.class);
        // Needed because the interface object's class is private, which blocks invoking even its
        // public method from here.
        callback.setAccessible(true);
        callback.invoke(jsInterface, text, title, 0);
    }

    @Test
    public void chosenItemsCopyOrAskThePage() throws Exception {
        choose("复制", "apple");
        assertEquals("apple", clipboardText());

        choose("词意", "it's");
        // The text is escaped for a single-quoted JS string (' becomes \' and \ becomes \\), and
        // the number is the title's position in the default list.
        assertEquals("javascript:menu_callback(1,'it\\'s');", lastUrl());
        choose("加入生词库", "a\\b");
        assertEquals("javascript:menu_callback(3,'a\\\\b');", lastUrl());
    }
}
