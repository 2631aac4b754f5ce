/*
 * Robolectric tests that check the app through what it visibly does: the splash hand-off,
 * MainActivity's start-up globals and copied assets, page links handled by the WebView client, the
 * back-key page hierarchy, the clipboard, URL and market calls, and Wi-Fi address reporting. Each
 * test works on the activity and webView that AppTestBase prepares. Results are read from
 * NativeLib globals and from shadows of the WebView, activity, package manager and toasts. No test
 * here drains the paused background executor.
 */
package com.example.ndkapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.webkit.WebViewClient;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

public class AppTest extends AppTestBase {

    @Test
    public void splashStartsMainActivityAfterThreeSeconds() throws InterruptedException {
        Splash splash = Robolectric.setupActivity(Splash.class);
        // Before the delay nothing has started; peek leaves the queue intact so the later get
        // still finds the intent.
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        // 3500 ms leaves a 500 ms margin over the three-second delay.
        Thread.sleep(3500);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainStartSetsGlobalsCopiesAssetsOnceAndShowsIndex() throws Exception {
        String files = activity.getFilesDir().getPath();
        assertEquals("com/example/ndkapp/MainActivity", NativeLib.GetGlobal("javaClassName"));
        assertEquals(files, NativeLib.GetGlobal("curdir"));
        assertEquals("silkdata://", NativeLib.GetGlobal("dataProtocol"));
        assertTrue(new File(files, "include/silk.js").exists());
        assertTrue(new File(files, "data.ssp").exists());
        assertEquals("index.ssp", webView.getTag());
        File index = new File(files, "index.ssp");
        // The shown HTML equals the copied file's bytes, so the page is rendered from the files
        // directory.
        assertEquals(new String(Files.readAllBytes(index.toPath()), "UTF-8"), lastHtml());

        // After index.ssp is rewritten, a fresh MainActivity shows the edit, so a copy does not
        // overwrite a file that already exists.
        Files.write(index.toPath(), "<p>changed</p>".getBytes());
        webView = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.webView);
        assertEquals("<p>changed</p>", lastHtml());
    }

    @Test
    public void pageLinksRenderPagesAndHandDataToThePage() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "silk://wordsdb.ssp"));
        assertEquals("wordsdb.ssp", webView.getTag());
        assertTrue(lastHtml().contains("silk://wordlist.ssp?listname="));

        client.shouldOverrideUrlLoading(webView, "silkdata://data.ssp?word=apple");
        assertEquals("javascript:data_callback('已收到');", lastUrl());

        // Links to pages that do not exist change neither the shown page nor the last callback
        // URL.
        client.shouldOverrideUrlLoading(webView, "silk://missing.ssp");
        client.shouldOverrideUrlLoading(webView, "silkdata://missing.ssp");
        assertEquals("wordsdb.ssp", webView.getTag());
        assertEquals("javascript:data_callback('已收到');", lastUrl());
    }

    /**
     * Loads page, presses Back once and asserts the key was consumed, then returns the page Back
     * led to, read from the WebView tag.
     */
    private String back(String page) {
        activity.loadSilkPage(page);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        return (String) webView.getTag();
    }

    @Test
    public void backKeyGoesUpAndTwoPressesOnTheStartPageFinish() {
        // The tag carries no query string, so wordlist.ssp?listname=gaokao goes up to wordsdb.ssp
        // and word.ssp?word=abandon goes up to wordlist.ssp.
        assertEquals("wordsdb.ssp", back("wordlist.ssp?listname=gaokao"));
        assertEquals("wordlist.ssp", back("word.ssp?word=abandon"));
        assertEquals("mine.ssp", back("calendar.ssp"));
        assertEquals("index.ssp", back("data.ssp"));

        // Back on mine.ssp stays put and shows the exit toast; the Back pressed right after, on
        // index.ssp, counts as the second press and finishes the activity.
        assertEquals("mine.ssp", back("mine.ssp"));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back("index.ssp");
        assertTrue(activity.isFinishing());
    }

    /**
     * Registers a viewer activity for ACTION_VIEW on this uri, so the package manager reports a
     * handler for that intent.
     */
    private void resolves(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "viewer";
        info.activityInfo.name = "viewer.View";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    private Uri nextStarted() {
        return shadowOf(activity).getNextStartedActivity().getData();
    }

    @Test
    public void engineCallsClipboardUrlsAndMarket() {
        activity.clipBoard("apple");
        assertEquals("apple", clipboardText());

        activity.openUrl("http://words.example/apple");
        assertEquals("http://words.example/apple", nextStarted().toString());

        resolves("http://words.example/app");
        activity.openMarket("http://words.example/app");
        assertEquals("http://words.example/app", nextStarted().toString());
        resolves("market://details?id=com.example.ndkapp");
        // An empty argument opens the market page built from the app's own package name.
        activity.openMarket("");
        assertEquals("market://details?id=com.example.ndkapp", nextStarted().toString());

        // Only checks that the call returns without throwing.
        activity.runThread("update.si");
    }

    @Test
    public void getWifiIpGivesTheWifiAddressOnly() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The Wi-Fi address becomes the wifi_ip global only while the active network is of type
        // Wi-Fi; with mobile active, wifi_ip is set to "".
        activity.getWifiIP("");
        assertEquals("192.168.1.23", NativeLib.GetGlobal("wifi_ip"));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        activity.getWifiIP("");
        assertEquals("", NativeLib.GetGlobal("wifi_ip"));
    }
}
