/*
 * Hosts a single WebView whose pages are rendered as HTML by the native NativeLib engine instead
 * of being fetched over the network. On create, init copies bundled assets into the files
 * directory on the first run, publishes paths and protocol prefixes as native globals, and starts
 * downloading an update script; when onTaskCompleted reports that download, the script runs and
 * ads are set up. Links using the two custom prefixes are intercepted and rendered by NativeLib.
 * Static fields (mActivity, webView, mediaPlayer, FILE_PATH) are shared by the static helpers and
 * callbacks, so those helpers need init and onCreate to have run first.
 */
package com.example.ndkapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements TaskCompleted{

    /**
     * Set in init and again in onResume. The static helpers use it for context, system services
     * and starting activities.
     */
    public static Activity mActivity = null;

    /**
     * The app's private files directory, set in init. Copied assets, update.si and downloaded
     * audio all live here.
     */
    public static String FILE_PATH;
    /**
     * Subdirectory of FILE_PATH that receives the .db and .id assets.
     */
    public static String DB_PATH;

    /**
     * Web fallback for gotoAppMarket when no app handles the market link. A non-empty argument
     * there replaces it for later calls too.
     */
    private static String strAppURL = "http://www.vendor.example/product.html";
    /**
     * Format string with one %s for the URL-encoded text to be spoken; playSoundFile downloads the
     * audio it points to.
     */
    private static String strENTTSURL = "http://dict.youdao.com/dictvoice?type=2&audio=%s";
    /**
     * shouldOverrideUrlLoading strips this link prefix and renders the rest as a native page; init
     * also publishes it to the native side.
     */
    private static String strProtocol = "silk://";
    /**
     * For links with this prefix, the native result is passed to the page through data_callback
     * instead of replacing the page.
     */
    private static String strDataProtocol = "silkdata://";

    /**
     * Static so InterstitialAdListener can reload it after close. It stays null unless
     * loadAdInterst finds a non-empty unit id.
     */
    public static InterstitialAd mInterstitialAd; // 广告

    private  AdView mAdView; // 广告

    /**
     * Its tag holds the url of the last page that loadSilkPage rendered successfully, and
     * onKeyDown reads that tag to decide where Back goes.
     */
    private static CustomActionWebView webView;

    /**
     * The one active player. playDownloadedMp3 stops and releases the previous player before
     * replacing it, and voiceStop stops it.
     */
    private static MediaPlayer mediaPlayer;

    /**
     * Time of the last Back press on a top-level page, used for the two-press exit within 2000 ms.
     */
    private long mExitTime = 0;

    /**
     * Selected text from the last menu click, read later by the runnables posted to the UI thread.
     */
    public static String mSelTxt;
    /**
     * Text whose audio is being downloaded. onTaskCompleted plays it when the file result is word
     * or chinese, and a newer request overwrites it.
     */
    public static String mQuestion;

    /**
     * Copies assets from assetDir (empty means the asset root) into destDir/assetDir. Names for
     * which the asset manager lists children are skipped, and so are names that don't end in
     * filter; an empty filter accepts all. A failed listing returns silently, while per-file
     * errors are printed and the loop carries on. Example: assetDir "" with filter ".ssp" copies
     * each root-level .ssp file into destDir.
     */
    private void copyAssetsToFiles(Context context, String destDir, String assetDir, String filter) {
        String[] fileNames;
        try {
            fileNames = context.getResources().getAssets().list(assetDir);
        }catch (IOException e){
            return;
        }
        // Builds the target directory as destDir plus a slash plus assetDir: "/files" with
        // "include" gives "/files/include", and with "" gives "/files/".
        String filePath = destDir + "/";
        if( !assetDir.equals("")){
            filePath += assetDir;
        }
        Log.d("测试代码3,path=", filePath);
        File fileDir = new File(filePath);
        if (!fileDir.exists())
            fileDir.mkdirs();
        for (int i = 0; i < fileNames.length; i++) {
            try {
                String fileName = fileNames[i];
                if (context.getResources().getAssets().list(fileName).length <= 0 &&
                        (filter.equals("") || fileName.endsWith(filter))) {
                    Log.d("测试代码3", fileName);
                    File outFile = new File(fileDir, fileName);
                    // Files already present are never overwritten, so repeated runs only fill in
                    // missing files and keep any replaced copies.
                    if (!outFile.exists()) {
                        if (!assetDir.equals("")) {
                            // The asset path needs the directory prefix, but the output file name
                            // built above does not.
                            fileName = assetDir + "/" + fileName;
                        }
                        InputStream is = context.getAssets().open(fileName);
                        OutputStream os = new FileOutputStream(outFile);
                        // Streams in 1 KB chunks until read returns no bytes, then closes both
                        // streams.
                        byte[] buffer = new byte[1024];
                        int count = 0;
                        while ((count = is.read(buffer)) > 0) {
                            os.write(buffer, 0, count);
                        }
                        is.close();
                        os.close();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives AsyncDownloadTask results, routed by id. For "file", result says which download
     * finished: the update script, a word or chinese audio file, or anything else, which is
     * treated as failure. "dict" and "meaning" carry text responses for the page, and ids starting
     * with addto_ carry add-to-list replies.
     */
    @Override
    public void onTaskCompleted(String result, String id) {
        if( id.equals("file")) {
            if (result == "update") {
                Log.d("测试代码","update...");
                // The downloaded script runs before the ads are set up, so the bannerAd and
                // interstAd globals read next reflect anything it sets.
                NativeLib.RunSilkFile("update.si");
                loadAdBanner();
                loadAdInterst();
            } else if( (result == "word") || (result == "chinese")) {
                playDownloadedMp3(mQuestion);
            }
            else{
                // Any other file result is shown as a short centred toast about the failed
                // pronunciation download.
                Toast toast = Toast.makeText(getApplicationContext(),
                        "下载发音失败，请检查网络连接！", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }else if( id.equals("dict")) {
            // The response is stored as a native global, and only its name, https_response_dict,
            // goes into the data_callback JavaScript string.
            String strVar = "https_response_" + id;
            NativeLib.SetGlobal(strVar, result );
            String javaScript = String.format("javascript:data_callback('%s');",strVar);
            webView.loadUrl(javaScript);
        }else if( id.equals("meaning")) {
            String strVar = "https_response_" + id;
            NativeLib.SetGlobal(strVar, result );
            // data.ssp is given the global's name, and its returned text becomes the meaning field
            // of the JSON literal passed to data_callback.
            String retcode = NativeLib.LoadSilkPage("data.ssp?result=" + strVar );
            String javaScript = String.format("javascript:data_callback('{\"type\":\"word\",\"meaning\":\"%s\"}');",retcode);
            webView.loadUrl(javaScript);
        }else if(id.indexOf("addto_") == 0) {
            NativeLib.SetGlobal("addresult", result);
            // The whole id, for example addto_x, is passed to data.ssp. The page then gets the
            // same fixed completion message whatever the result was.
            NativeLib.LoadSilkPage("data.ssp?addresult=" + id );
            String javaScript = String.format("javascript:data_callback('{\"type\":\"addword\",\"result\":\"%s\"}');",
                    "加入完成");
            webView.loadUrl(javaScript);
        }
    }

    /**
     * Returns the key's value as a string, or an empty string when the key is missing or getString
     * throws, so callers get "" rather than an exception.
     */
    private String getJSonString( JSONObject obj, String key ){
        try {
            if( obj.has(key)){
                return obj.getString(key);
            }
        }catch (JSONException e){
        }
        return "";
    }

    public void logPrint(String str) {
        Log.d("logPrint", str);
    }
    public void set_menuitems(String str) {
        // Only the exact string "true" installs the four-item selection menu; anything else passes
        // null in place of the custom list.
        if( str.equals("true") ) {
            List<String> mlist = new ArrayList<>();
            mlist.add("词意");
            mlist.add("发音");
            mlist.add("加入生词库");
            mlist.add("复制");
            webView.setActionList(mlist);
        }else{
            webView.setActionList(null);
        }
    }
    public void showAdInterst(String str) {
        // Shows the interstitial only once it has finished loading; otherwise the call does
        // nothing.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded())
            mInterstitialAd.show();
    }

    /**
     * Expects JSON with title and url keys. The title is passed as the task's first argument, the
     * slot that holds "file" for this class's disk downloads. Missing keys become empty strings,
     * and exceptions are swallowed.
     */
    public void httpsRequest(String parameter) {
        try {
            Log.d("httpsRequest", parameter);
            JSONObject obj = new JSONObject(parameter);
            String strTitle = getJSonString(obj, "title");
            String strUrl = getJSonString(obj, "url");
            AsyncDownloadTask asyncTask = new AsyncDownloadTask();
            asyncTask.SetListener(this);
            asyncTask.execute(strTitle, strUrl);
        } catch( Exception e){
        }
    }

    public void voiceWord(String parameter) {
        // Empty text is ignored; otherwise the cached audio plays, or it is downloaded first.
        if( parameter.length() == 0 ) return;
        Log.d("测试代码2",parameter);
        playSoundFile(parameter);
    }

    public void voiceStop(String parameter) {
        // Stops without releasing; the next playDownloadedMp3 releases this player.
        if( mediaPlayer != null )
            mediaPlayer.stop();
    }

    public void clipBoard(String str) {
        ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(str);
    }

    public void runThread(String str) {
        // Runs the named script file on a new background thread, so the caller does not wait for
        // the script.
        newThread(str);
    }

    /**
     * Opens the url in whichever app handles ACTION_VIEW for it, starting it from mActivity.
     */
    public void openUrl(String str) {
        Uri uri = Uri.parse(str);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mActivity.startActivity(intent);
    }

    public void openMarket(String str) {
        gotoAppMarket(str);
    }

    /**
     * Stores the Wi-Fi address in the native global wifi_ip instead of returning it; the value is
     * empty when not on Wi-Fi.
     */
    public void getWifiIP(String str) {
        String strIP = getIPAddress(mActivity);
        NativeLib.SetGlobal("wifi_ip", strIP );
    }

    /**
     * Renders url with the native engine and shows the HTML with the asset folder as base, so
     * relative references resolve into bundled assets. The url is saved as the WebView tag only on
     * success; an empty script leaves the current page and tag unchanged and returns false.
     */
    public boolean loadSilkPage( String url )
    {
        Log.d("测试代码1", url);
        String script = NativeLib.LoadSilkPage( url );
        if( script.length() > 0 ) {
            webView.setTag(url);
            webView.loadDataWithBaseURL("file:///android_asset/", script, "text/html", "utf-8", null);
            return true;
        }
        return false;
    }

    private void loadAdBanner(){
        // The banner unit id comes from the native global bannerAd; an empty id hides the banner
        // view instead of loading it.
        String strBannerAd = NativeLib.GetGlobal("bannerAd");
        mAdView = findViewById(R.id.adView);
        if (strBannerAd.length() > 0) {
            mAdView.setAdUnitId(strBannerAd);
            mAdView.setAdListener(new BannerAdListener(this));
            mAdView.loadAd(new AdRequest.Builder().build());
        } else {
            mAdView.setVisibility(View.GONE);
            Log.d("测试代码", "hide Banner");
        }
    }

    private void loadAdInterst(){
        // The interstitial is created only when interstAd is non-empty; otherwise mInterstitialAd
        // keeps its previous value.
        String strInterstAd = NativeLib.GetGlobal("interstAd");
        if (strInterstAd.length() > 0) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(strInterstAd);
            mInterstitialAd.setAdListener(new InterstitialAdListener(this));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
    /**
     * Downloads the update script to FILE_PATH/update.si with result tag "update", which
     * onTaskCompleted turns into the script run and ad setup.
     */
    private void downloadUpdatePage() {
        try {
            AsyncDownloadTask asyncTask = new AsyncDownloadTask();
            asyncTask.SetListener(this);
            asyncTask.execute("file", "https://vendor.example/updates/gaokao/android/update.si",
                    FILE_PATH, "update.si", "update");
        } catch( Exception e){
        }
    }

    /**
     * Sets the static paths and native globals that the rest of the class and the native pages
     * read, so it runs at the start of onCreate.
     */
    private void init(){
        mActivity = this;

        FILE_PATH = getFilesDir().getPath();
        DB_PATH   = FILE_PATH + "/SilkPage";
        Log.d("测试代码", FILE_PATH);
        // The class name goes in slash form, for example com/example/ndkapp/MainActivity, the form
        // JNI uses to look up classes.
        NativeLib.SetGlobal("javaClassName", getClass().getCanonicalName().replace(".","/") );
        NativeLib.SetGlobal("version", "1.0.1(Android)" );
        NativeLib.SetGlobal("curdir", FILE_PATH );
        NativeLib.SetGlobal("docdir", FILE_PATH );
        NativeLib.SetGlobal("protocol", strProtocol );
        NativeLib.SetGlobal("dataProtocol", strDataProtocol );

        File file =new File(FILE_PATH +"/include");
        // The include directory marks a finished first-run copy; if it exists, all six copy passes
        // are skipped.
        if (!file.exists()){
            copyAssetsToFiles(this, FILE_PATH, "", ".ssp");
            copyAssetsToFiles(this, FILE_PATH, "", ".si");
            copyAssetsToFiles(this, FILE_PATH, "", ".wav");
            copyAssetsToFiles(this, FILE_PATH, "include", "");
            // The .db and .id files go into the SilkPage subdirectory, and everything else into
            // the files root.
            copyAssetsToFiles(this, DB_PATH,   "", ".db");
            copyAssetsToFiles(this, DB_PATH,   "", ".id");
        }
        // This runs on every launch, not only the first, so the update script is fetched each time
        // the activity is created.
        downloadUpdatePage();
    }

    private static void newThread(final String filename){
        Thread scriptThread = new Thread() {
            public void run() {
                try {
                    NativeLib.RunSilkFile(filename);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        scriptThread.start();
    }

    // 转义单引号和反斜杠，以便放入 JavaScript 字符串
    private static String escapeJs(String text) {
        // Backslashes are doubled before quotes are escaped, so the added backslashes are not
        // doubled again: a'b\ becomes a\'b\\. Null passes through unchanged.
        if (text == null) return null;
        return text.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is re-pointed on each resume, so the static helpers act on the current instance.
        mActivity=this;
        Log.d("测试代码", "onResume");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载布局文件
        setContentView(R.layout.activity_main);

        // init runs before the WebView is configured, so the update download can start before the
        // first page is shown.
        init();

        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // Pages rely on JavaScript, including the data_callback and menu_callback functions this
        // class calls.
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);

        // The initial menu order differs from the one set_menuitems installs later.
        List<String> mlist = new ArrayList<>();
        mlist.add("复制");
        mlist.add("词意");
        mlist.add("发音");
        mlist.add("加入生词库");
        webView.setActionList(mlist);
        webView.linkJSInterface();
        webView.setActionSelectListener(
                new ActionSelectListener() {
                    public void onClick(String text, String url, int start) {
                        // The url argument is what gets copied, spoken and sent to menu_callback,
                        // so it carries the selected text.
                        mSelTxt = url;
                        if (text.equals("词意")) {
                            // Posting the work keeps loadUrl on the UI thread, whatever thread
                            // delivers the click.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("onClick", mSelTxt);
                                    // Code 1 asks the page for the word's meaning. escapeJs keeps
                                    // quotes and backslashes in the text from breaking the
                                    // single-quoted argument.
                                    String javaScript = String.format("javascript:menu_callback(1,'%s');",escapeJs(mSelTxt));
                                    webView.loadUrl(javaScript);
                                }
                            });
                        }else if (text.equals("复制")) {
                            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            cm.setText( url );
                        }else if (text.equals("加入生词库")) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Code 3 is sent for the add-to-word-list item.
                                    String javaScript = String.format("javascript:menu_callback(3,'%s');",escapeJs(mSelTxt));
                                    webView.loadUrl(javaScript);
                                }
                            });
                        }else if (text.equals("发音")) {
                            playSoundFile(url);
                        }
                    }
                });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.indexOf(strProtocol) == 0) {
                    loadSilkPage( url.substring(strProtocol.length()) );
                }else if (url.indexOf(strDataProtocol) == 0) {
                    // Data links leave the page in place; the native result goes to data_callback,
                    // and an empty result sends nothing.
                    String retcode = NativeLib.LoadSilkPage(url.substring(strDataProtocol.length()));
                    if (retcode.length() > 0) {
                        Log.d("测试代码data", retcode);
                        String javaScript = String.format("javascript:data_callback('%s');", retcode);
                        webView.loadUrl(javaScript);
                    }
                }
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("WebView", "onPageStarted");
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView view, String url)
            {
                Log.d("WebView", "onPageFinished ");
                super.onPageFinished(view, url);
            }
        });

        // The start page is rendered natively, and its name becomes the tag that onKeyDown reads.
        loadSilkPage("index.ssp");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back uses the tag url, not WebView history. The four listed pages go to mine.ssp; a word
        // list with listname goes to wordsdb.ssp; word.ssp goes to wordlist.ssp; index or mine
        // exit on a second press; anything else goes to index.ssp.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回键
            String url = (String)webView.getTag();
            Log.d("测试代码url", url);
            if( (url.indexOf("suggestion.ssp") < 0)&&
                    (url.indexOf("calendar.ssp") < 0) &&
                    (url.indexOf("sound.ssp") < 0)&&
                    (url.indexOf("wordsdb.ssp") < 0)) {
                if( url.indexOf("wordlist.ssp?listname=") >= 0){
                    loadSilkPage("wordsdb.ssp");
                }else if( url.indexOf("word.ssp") >= 0){
                    loadSilkPage("wordlist.ssp");
                }else if( (url.indexOf("index.ssp") >= 0) || (url.indexOf("mine.ssp") >= 0)) {
                    // The first press records the time and shows a hint. Presses at t=0 and t=1500
                    // exit, while t=0 and t=2500 only show the hint again.
                    if (System.currentTimeMillis() - mExitTime > 2000) {
                        Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                        mExitTime = System.currentTimeMillis();
                    } else {
                        finish();
                    }
                } else {
                    loadSilkPage("index.ssp");
                }
            } else {
                loadSilkPage("mine.ssp");
            }
            // Back is always consumed here, so the system never finishes the activity on its own.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The file name is the URL-encoded text, with .mp3 added unless it already ends in .wav:
     * "hello world" gives hello+world.mp3. A cached file plays at once. Otherwise the audio is
     * downloaded, with backquotes turned into apostrophes first, and onTaskCompleted plays it.
     */
    private static void playSoundFile( String question ){
        if( question.length() == 0 ) return;

        String newfile = GetEncodeText( question );
        if( !newfile.endsWith(".wav") ) {
            newfile += ".mp3";
        }
        String filePath = FILE_PATH + "/" + newfile;
        Log.d("测试代码4", filePath);
        File se = new File( filePath );
        if( !se.exists() ){
            try {
                mQuestion = question;
                String tts = question.replace("`", "\'");
                String ttsURL = String.format(strENTTSURL, URLEncoder.encode(tts, "UTF-8"));
                AsyncDownloadTask asyncTask = new AsyncDownloadTask();
                // Inside this static method the listener has to be the current activity, taken
                // from mActivity.
                asyncTask.SetListener((MainActivity) mActivity);
                asyncTask.execute("file", ttsURL, FILE_PATH, newfile, "word");
            }catch(UnsupportedEncodingException e )
            {
            }
        } else {
            playDownloadedMp3(question);
        }
    }

    /**
     * Rebuilds the same file name as playSoundFile and swaps in a new player after stopping and
     * releasing the old one. When playback completes, it plays the text in the native global
     * voice_next once, clearing the global first so the chain stops unless something sets it
     * again.
     */
    private static void playDownloadedMp3(String question){
        Log.d("测试代码5", question);
        // 本地播放
        String newfile = GetEncodeText( question );
        if( !newfile.endsWith(".wav") ) {
            newfile += ".mp3";
        }
        String fileDir = FILE_PATH;
        String filePath = fileDir + "/" + newfile;
        MediaPlayer mplayer = new MediaPlayer();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        mediaPlayer = mplayer;
        try {
            mplayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.d("测试代码5", "play end");
                    String next = NativeLib.GetGlobal("voice_next");
                    if( next.length() > 0 ){
                        NativeLib.SetGlobal("voice_next", "");
                        playSoundFile(next);
                    }
                }
            });
            // fileDir was just set to FILE_PATH, so this branch opens the file by name through
            // openFileInput. The stream closes right after its descriptor is handed to the player.
            if (fileDir.equals(FILE_PATH)) {
                try (FileInputStream fis = mActivity.openFileInput(newfile)) {
                    mplayer.setDataSource(fis.getFD());
                }
            } else {
                mplayer.setDataSource(filePath);
            }
            mplayer.prepare();
            mplayer.start();
        } catch (IllegalArgumentException
                | IllegalStateException
                | IOException e) {
            // On a setup failure, the new player is released and the shared reference cleared, so
            // voiceStop sees null.
            mplayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Tries a market details link for this package first. If nothing handles it, the web fallback
     * is tried, and a non-empty url is used and stored in strAppURL. If neither resolves, nothing
     * opens.
     */
    private static void gotoAppMarket(String url){
        final String appPackageName = mActivity.getPackageName();
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://details?id=" + appPackageName));
        if (marketIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(marketIntent);
        } else {
            if( url.length() > 0 )
                strAppURL = url;
            marketIntent.setData(Uri.parse(strAppURL));
            if (marketIntent.resolveActivity(mActivity.getPackageManager()) != null) {
                mActivity.startActivity(marketIntent);
            }
        }
    }

    /**
     * Returns the UTF-8 URL encoding, or the input unchanged if encoding throws.
     */
    private static String GetEncodeText(String src) {
        try {
            src = URLEncoder.encode(src, "UTF-8");
        } catch (IOException e) {
        }
        return src;
    }

    /**
     * Returns a dotted address only for a connected Wi-Fi network. No connection, mobile data and
     * other network types all give an empty string.
     */
    private static String getIPAddress(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // 当前没有连接到网络
        if (netInfo == null || !netInfo.isConnected()) {
            return "";
        }
        if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "";
        } else if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            int ip = wifiInfo.getIpAddress();
            return intIP2StringIP(ip);
        } else {
            return "";
        }
    }

    /**
     * The address is read low byte first: 0x0100A8C0 becomes 192.168.0.1. Masking each shift with
     * 0xFF drops the sign extension of negative ints.
     */
    private static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }
}
