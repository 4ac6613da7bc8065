package application;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import application.ctl_1_16.utils.webview_plugin.WebAppInterface;

import com.braratra.application.R;
import com.google.android.gms.games.PlayGames;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the game page's part under Robolectric: hands messages to the page's Android object from
 * a background thread, as the WebView does, and records every script the app evaluates.
 */
@Implements(WebView.class)
public class GamePage extends ShadowWebView {
    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());
    public static boolean print = false;
    public static boolean debugging = false;

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        if (print) System.out.println("page <- " + script);
        super.evaluateJavascript(script, callback);
    }

    @Implementation
    public static void setWebContentsDebuggingEnabled(boolean bEnabled) {
        debugging = bEnabled;
    }

    /** Starts MainActivity afresh: the framework's singletons keep state between activities. */
    public static MainActivity start() throws Exception {
        for (String szName : new String[] {"CTLMainActivity", "CCommunicatorManager", "CPurchaseManager",
                "CDataManager", "COneSignalManager", "ads.CAdsManager", "screen.CScreenManager",
                "play_services.CPlayService", "utils.CGDPRManager"}) {
            java.lang.reflect.Field field = Class.forName("application.ctl_1_16." + szName).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        scripts.clear();
        PlayGames.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Sends one message as the page does, then runs what it left for the UI thread. */
    public static void send(MainActivity activity, String szMessage) throws InterruptedException {
        WebView webView = activity.findViewById(R.id.webview);
        WebAppInterface bridge = (WebAppInterface) shadowOf(webView).getJavascriptInterface("Android");
        Thread thread = new Thread(() -> bridge.receiveMessage(szMessage));
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scripts sent since the last call, as "action data". */
    public static List<String> received() {
        List<String> list = new ArrayList<>();
        synchronized (scripts) {
            for (String script : scripts) {
                list.add(script.replaceFirst("^externalToGameReceiveMessage\\('([^']*)',(.*)\\)$", "$1 $2"));
            }
            scripts.clear();
        }
        return list;
    }
}
