/*
 * Starts MainActivity from the intent Splash actually fired rather than a bare one, so anything
 * Splash put into it is kept. After a further wait and a main-looper idle, it prints the shown
 * page's tag and HTML and the latest toast. It asserts nothing.
 */
package com.example.ndkapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// The start, not a test: launches the app under Robolectric the way Android does
// (README: mvn -q test -Dtest=Start) and prints what it shows.
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws InterruptedException {
        Splash splash = Robolectric.setupActivity(Splash.class);
        Thread.sleep(3500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Gives start-up work two seconds of real time; the idle then runs whatever it posted to
        // the main looper.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = main.findViewById(R.id.webView);
        System.out.println("Activity shown: " + main.getClass().getName() + " (Splash finished: " + splash.isFinishing() + ")");
        System.out.println("Page " + webView.getTag() + ":\n" + shadowOf(webView).getLastLoadDataWithBaseURL().data);
        System.out.println("Latest toast: " + ShadowToast.getTextOfLatestToast());
    }
}
