/*
 * A WebView whose text-selection menu is rebuilt from a caller-supplied list of titles, with item
 * clicks routed through page JavaScript back into Java. Both startActionMode overrides pass the
 * system's ActionMode through resolveActionMode, which clears its menu and adds one item per
 * title. Clicking an item runs a script that reads the page selection and calls the JSInterface
 * object, whose callback forwards to the ActionSelectListener. linkJSInterface has to be called
 * before any click, or the script's JSInterface call has nothing to reach.
 */
package com.example.ndkapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.List;

public class CustomActionWebView extends WebView {

    private static final String JS_INTERFACE = "JSInterface";

    /**
     * Null leaves the system menu as it is; an empty list leaves the menu empty.
     */
    private List<String> mActionList;

    private ActionSelectListener mActionSelectListener;

    public CustomActionWebView(Context context) {
        super(context);
    }

    public CustomActionWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActionList(List<String> actionList) {
        mActionList = actionList;
    }

    public void setActionSelectListener(ActionSelectListener actionSelectListener) {
        mActionSelectListener = actionSelectListener;
    }

    public void linkJSInterface() {
        addJavascriptInterface(new ActionSelectInterface(), JS_INTERFACE);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return resolveActionMode(super.startActionMode(callback));
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        return resolveActionMode(super.startActionMode(callback, type));
    }

    // 用自定义的菜单项替换系统的选择菜单
    private ActionMode resolveActionMode(final ActionMode actionMode) {
        if (actionMode != null && mActionList != null) {
            Menu menu = actionMode.getMenu();
            menu.clear();
            for (int i = 0; i < mActionList.size(); i++) {
                // The item id and the order are both the list index, so performIdentifierAction(1,
                // …) picks the second title.
                menu.add(Menu.NONE, i, i, mActionList.get(i)).setOnMenuItemClickListener(
                        new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                getSelectedData(item.getTitle().toString());
                                // The menu is closed only after the script has been sent; the
                                // listener is reached later, through the JS callback.
                                actionMode.finish();
                                return true;
                            }
                        });
            }
        }
        return actionMode;
    }

    // 在页面中读取选中的文字及其起点，再经 JS 接口回调
    private void getSelectedData(String title) {
        String js = "(function(){var s=window.getSelection();"
                + "var start=s.rangeCount>0?s.getRangeAt(0).startOffset:0;"
                + JS_INTERFACE + ".callback(s.toString(),'" + title + "',start);})()";
        evaluateJavascript(js, null);
    }

    private class ActionSelectInterface {
        @JavascriptInterface
        public void callback(String value, String title, int start) {
            if (mActionSelectListener != null) {
                // The script's (value, title) arrive in the listener's order: text receives the
                // title and url receives the selected value.
                mActionSelectListener.onClick(title, value, start);
            }
        }
    }
}
