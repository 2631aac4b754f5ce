/*
 * Tests MainActivity's network features against a JDK HttpServer on loopback: pronunciation
 * downloads and playback, requests made through httpsRequest, and ad loading after an update.
 * Setup drains the start-up tasks, starts the server on a free port, and points the static speech
 * URL at it by reflection. It also gives every MediaPlayer a one-second duration and records the
 * most recently created one. Tests call activity methods, drain the queued tasks with
 * runBackground, and then check files, NativeLib globals, toasts and the recorded player.
 */
package com.example.ndkapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

// The remote servers are served from loopback: a path with "missing" in it answers 404,
// any other path answers "reply" + the path.
public class DownloadTest extends AppTestBase {
    private HttpServer server;
    private String base;
    private MediaPlayer player;

    @Before
    public void serveAndPlay() throws Exception {
        runBackground(); // the update at start cannot reach its server
        // Port 0 lets the system choose a free port, which base reads back from the server
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("reply" + exchange.getRequestURI().getPath()).getBytes("UTF-8");
            // Unlike the body, this check reads the whole URI including its query, so
            // audio=missing also gets a 404.
            boolean missing = exchange.getRequestURI().toString().contains("missing");
            // A length of -1 tells HttpServer to send no body.
            exchange.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : body.length);
            exchange.getResponseBody().write(missing ? new byte[0] : body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // strENTTSURL is static, hence set with a null target; %s receives the word, and the
        // handler ignores the query, so every voice download body reads "reply/voice".
        Field speechUrl = MainActivity.class.getDeclaredField("strENTTSURL");
        speechUrl.setAccessible(true);
        speechUrl.set(null, base + "/voice?audio=%s");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // player always holds the newest MediaPlayer, so a test can tell when playback moved to a
        // new one.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void failedUpdateShowsToast() {
        // The toast comes from the start-up update that failed during setup.
        assertEquals("下载发音失败，请检查网络连接！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pronounceKnownWordThenVoiceNextThenStop() throws Exception {
        File files = activity.getFilesDir();
        // Existing files count as already downloaded, so voiceWord plays them without a request.
        Files.write(new File(files, "apple.mp3").toPath(), new byte[] {1});
        Files.write(new File(files, "pear.mp3").toPath(), new byte[] {1});
        NativeLib.SetGlobal("voice_next", "pear");
        activity.voiceWord("apple");
        MediaPlayer first = player;
        assertTrue(first.isPlaying());

        // 1500 ms of looper time passes the 1000 ms duration, so the first player completes and
        // voice_next "pear" starts on a new player, clearing the global.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNotSame(first, player);
        assertTrue(player.isPlaying());
        assertEquals("", NativeLib.GetGlobal("voice_next"));

        activity.voiceStop("");
        assertFalse(player.isPlaying());
    }

    @Test
    public void pronounceNewWordDownloadsThenPlays() throws Exception {
        activity.voiceWord("new word");
        runBackground();
        // The space in "new word" becomes + in the file name.
        File file = new File(activity.getFilesDir(), "new+word.mp3");
        assertEquals("reply/voice", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertTrue(player.isPlaying());

        ShadowToast.reset();
        // A 404 makes the download fail: the toast is shown again and no file is left behind.
        activity.voiceWord("missing");
        runBackground();
        assertEquals("下载发音失败，请检查网络连接！", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(activity.getFilesDir(), "missing.mp3").exists());
    }

    private void request(String title, String path) {
        // The JSON is built by concatenation, so title and path must contain no quotes.
        activity.httpsRequest("{\"title\":\"" + title + "\",\"url\":\"" + base + path + "\"}");
        runBackground();
    }

    @Test
    public void httpsRequestsHandTheAnswerToThePage() {
        // The title picks the outcome: dict stores the reply under https_response_dict and passes
        // that key to the page; meaning replies with a word-type JSON; addto_x stores the reply
        // under addresult.
        request("dict", "/dict");
        assertEquals("reply/dict", NativeLib.GetGlobal("https_response_dict"));
        assertEquals("javascript:data_callback('https_response_dict');", lastUrl());

        request("meaning", "/meaning");
        assertEquals("reply/meaning", NativeLib.GetGlobal("https_response_meaning"));
        assertEquals("javascript:data_callback('{\"type\":\"word\",\"meaning\":\"已收到\"}');", lastUrl());

        request("addto_x", "/add");
        assertEquals("reply/add", NativeLib.GetGlobal("addresult"));
        assertEquals("javascript:data_callback('{\"type\":\"addword\",\"result\":\"加入完成\"}');", lastUrl());

        // A failed request stores "" as the response.
        request("dict", "/missing");
        assertEquals("", NativeLib.GetGlobal("https_response_dict"));
    }

    @Test
    public void updateLoadsTheAdsAndShowingOneLoadsTheNext() {
        NativeLib.SetGlobal("bannerAd", "banner-unit");
        NativeLib.SetGlobal("interstAd", "interstitial-unit");
        // Calls the download listener directly as if the update file had arrived, which runs the
        // ad setup.
        activity.onTaskCompleted("update", "file");
        assertTrue(ShadowLog.getLogsForTag("测试代码").stream().anyMatch(log -> log.msg.equals("adbanner loaded")));
        assertTrue(MainActivity.mInterstitialAd.isLoaded());
        // The interstitial opens and closes at once here, and closing loads the next ad, so it is
        // loaded again.
        activity.showAdInterst("");
        assertTrue(MainActivity.mInterstitialAd.isLoaded());

        // mInterstitialAd is static, so it is cleared first; with empty unit ids the banner is
        // hidden and no interstitial is created.
        MainActivity.mInterstitialAd = null;
        NativeLib.SetGlobal("bannerAd", "");
        NativeLib.SetGlobal("interstAd", "");
        activity.onTaskCompleted("update", "file");
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(null, MainActivity.mInterstitialAd);
    }
}
