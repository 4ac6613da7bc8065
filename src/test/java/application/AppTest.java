/*
 * Robolectric tests of the app shell: the WebView setup and the files it serves, the hand-over to
 * a relaunched activity, and the replies to game_init, game_ready and link actions. Requests go to
 * the activity's own WebViewClient through a proxy. Messages go through GamePage, which reads the
 * evaluated scripts back as "action data" strings.
 */
package application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import application.ctl_1_16.CTLMainActivity;
import application.ctl_1_16.settings;

import com.braratra.application.R;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GamePage.class)
public class AppTest {
    /**
     * Address of the bundled game page on the asset loader's host. The start test expects it as
     * the last URL loaded.
     */
    static final String PAGE = "https://appassets.androidplatform.net/assets/game/index.html";

    static WebResourceResponse fetch(WebView webView, String szUrl) {
        // WebResourceRequest is an interface, so a dynamic proxy implements it. getUrl returns the
        // parsed address and every other method returns null, which is enough because the client
        // reads only the URL.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(AppTest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(szUrl) : null);
        // This is the client the activity set on the WebView, so the check runs the app's own
        // interception.
        return shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request);
    }

    @Test
    public void startLoadsTheBundledPageWithTheBridge() throws Exception {
        MainActivity activity = GamePage.start();
        assertEquals("com.example.MasterChessMultiplayer", settings.GAME_APP_ID);
        assertEquals("ca-app-pub-0000000000000000/0000000001", settings.ADMOB_INTERSTITIAL_ID);

        WebView webView = activity.findViewById(R.id.webview);
        assertNotNull(activity.findViewById(R.id.framelayout));
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(webView).getJavascriptInterface("Android"));
        // GamePage records the argument of setWebContentsDebuggingEnabled. False here means
        // debugging is off.
        assertFalse(GamePage.debugging);

        WebResourceResponse page = fetch(webView, PAGE);
        assertEquals("text/html", page.getMimeType());
        // With the \A delimiter, Scanner returns the whole stream as one token.
        String szPage = new Scanner(page.getData()).useDelimiter("\\A").next();
        assertTrue(szPage.contains("function externalToGameReceiveMessage(action, data)"));
        assertTrue(szPage.contains("Android.receiveMessage"));
        // Both the missing file and the URL on another host give null, which leaves them to the
        // WebView.
        assertNull(fetch(webView, "https://appassets.androidplatform.net/assets/game/missing.js"));
        assertNull(fetch(webView, "https://example.com/assets/game/index.html"));
    }

    @Test
    public void aRelaunchedActivityTakesOverTheGame() throws Exception {
        GamePage.start();
        // A second activity is built without resetting the singletons. getInstance must now return
        // it, and the game_ready reply must reach its WebView.
        MainActivity relaunched = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(relaunched, CTLMainActivity.getInstance());
        GamePage.send(relaunched, "{\"action\":\"game_ready\"}");
        WebView webView = relaunched.findViewById(R.id.webview);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("externalToGameReceiveMessage('get_app_data',"));
    }

    @Test
    public void gameInitAnswersPreloaderThenSafeArea() throws Exception {
        MainActivity activity = GamePage.start();
        // params is itself a JSON string nested inside the message, which is why it is escaped
        // twice.
        GamePage.send(activity, "{\"action\":\"game_init\",\"params\":\"{\\\"gamename\\\":\\\"chess\\\",\\\"orientation\\\":\\\"portrait\\\"}\"}");
        List<String> received = GamePage.received();
        assertEquals(2, received.size());
        // start_preloader carries no data, so after the rewrite in received the line ends in a
        // bare space.
        assertEquals("start_preloader ", received.get(0));
        assertTrue(received.get(1).startsWith("set_safearea "));
        JSONObject safeArea = new JSONObject(received.get(1).substring("set_safearea ".length()));
        // The safe area is expected to start at the top and to span the width from the display
        // metrics.
        assertEquals(0.0, safeArea.getDouble("screen_top"), 0);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, safeArea.getDouble("screen_width"), 0);
    }

    @Test
    public void gameReadySendsLanguageThenAppData() throws Exception {
        MainActivity activity = GamePage.start();
        GamePage.send(activity, "{\"action\":\"game_ready\"}");
        List<String> received = GamePage.received();
        // The language reply comes first. get_app_data follows, with version, the ad-free flag, a
        // null save_data and an empty username before any sign-in.
        assertEquals("set_language {\"lang_code\":\"" + activity.getSystemLanguage() + "\"}", received.get(0));
        JSONObject appData = new JSONObject(received.get(1).substring("get_app_data ".length()));
        assertEquals("3.06", appData.getString("version"));
        assertEquals(false, appData.getBoolean("ads_free_purchased"));
        assertTrue(appData.isNull("save_data"));
        assertEquals("", appData.getString("username"));
    }

    @Test
    public void linksOpenInTheBrowser() throws Exception {
        MainActivity activity = GamePage.start();
        GamePage.send(activity, "{\"action\":\"openlink\",\"link\":\"https://example.com/help\"}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/help", intent.getDataString());

        // codethislablink needs no link field and opens settings.MORE_GAMES_LINK.
        GamePage.send(activity, "{\"action\":\"codethislablink\"}");
        assertEquals(settings.MORE_GAMES_LINK, shadowOf(activity).getNextStartedActivity().getDataString());

        // trace and javascript_error only log: they start no activity and send nothing back to the
        // page.
        GamePage.send(activity, "{\"action\":\"trace\",\"message\":\"x\"}");
        GamePage.send(activity, "{\"action\":\"javascript_error\",\"message\":\"x\"}");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(GamePage.received().isEmpty());
    }
}
