/*
 * Shared Robolectric fixture that gives each test a fresh MainActivity and its
 * CustomActionWebView. AsyncTask work is queued on a paused executor that only runBackground
 * drains. The other helpers read what the app produced last: the last loaded URL, the last HTML
 * loaded with a base URL, and the clipboard's first item.
 */
package com.example.ndkapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// Starts MainActivity as the app does; its AsyncTasks wait until runBackground().
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    final PausedExecutorService background = new PausedExecutorService();
    MainActivity activity;
    CustomActionWebView webView;

    @Before
    public void startMainActivity() {
        // Must come before setupActivity, so tasks started during onCreate land on the paused
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        activity = Robolectric.setupActivity(MainActivity.class);
        webView = activity.findViewById(R.id.webView);
    }

    void runBackground() {
        background.runAll();
        // Idling the main looper delivers the onPostExecute callbacks that the drained tasks
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    String clipboardText() {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    String lastHtml() {
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }
}
