/*
 * Hosts a full-screen game page in a WebView and connects it to the native data, purchase, ads,
 * screen, sign-in and consent managers. onCreate loads the bundled page from the asset origin,
 * exposes a JavaScript bridge named "Android", then passes the shared static instance, context,
 * WebView or banner container to each manager. Messages from the page go through receiveMessage to
 * CCommunicatorManager, and sendMessage pushes messages back into the page's JavaScript. initData
 * fetches the saved game asynchronously, sends the combined start-up JSON to the page, then sets
 * the ad state.
 */
package application.ctl_1_16;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.webkit.WebViewAssetLoader;

import application.ctl_1_16.ads.CAdsManager;
import application.ctl_1_16.play_services.CPlayService;
import application.ctl_1_16.screen.CScreenManager;
import application.ctl_1_16.utils.CGDPRManager;
import application.ctl_1_16.utils.CLogManager;
import application.ctl_1_16.utils.ICustomEventListener;
import application.ctl_1_16.utils.ctl_utils;
import application.ctl_1_16.utils.webview_plugin.MyWebViewClient;
import application.ctl_1_16.utils.webview_plugin.WebAppInterface;

import com.braratra.application.BuildConfig;
import com.braratra.application.R;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class CTLMainActivity extends AppCompatActivity {
    private static CTLMainActivity instance;

    String szLang = "en";

    FrameLayout _oBannerContainer;

    Context _oContext;

    WebView _oWebView;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Each new activity replaces the stored one, and every manager below receives it.
        instance = this;

        _oContext = this;

        // Holds a full BCP 47 tag such as "en-US", not just "en"; the "en" default is seen only
        // before onCreate runs.
        szLang = Locale.getDefault().toLanguageTag();

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        // Runs before the WebView is looked up, so none of these can touch it.
        initSettings();
        initLeaderboardsID();
        initAchievementsID();
        initPurchasingsInfo();

        _oWebView = findViewById(R.id.webview);

        // Serves bundled assets and resources over the appassets.androidplatform.net origin
        final WebViewAssetLoader assetLoader = new WebViewAssetLoader.Builder()
                .addPathHandler(
                        "/assets/",
                        new WebViewAssetLoader.AssetsPathHandler(this))
                .addPathHandler(
                        "/res/",
                        new WebViewAssetLoader.ResourcesPathHandler(this))
                .build();

        MyWebViewClient webViewClient = new MyWebViewClient(this, assetLoader);

        _oWebView.setWebViewClient(webViewClient);

        // Remote debugging of the page follows the build's DEBUG flag.
        WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);

        // Page scripts reach WebAppInterface through the global object Android.
        _oWebView.addJavascriptInterface(new WebAppInterface(this), "Android");

        _oWebView
                .loadUrl("https://appassets.androidplatform.net/assets/game/index.html");

        WebSettings webSettings = _oWebView.getSettings();

        webSettings.setDomStorageEnabled(true);

        webSettings.setJavaScriptEnabled(true);

        CLogManager.getInstance().showLog("main_activity_log", "webViewLoaded");

        _oBannerContainer = findViewById(R.id.framelayout);

        // The managers are set up only after the WebView and banner container have been found,
        // because the screen and ads managers take them as arguments.
        CDataManager.getInstance().init(instance);

        if (settings.ONE_SIGNAL_APP_ID != "") {
            COneSignalManager.getInstance().init(_oContext);
        }

        CPurchaseManager.getInstance().init(instance, _oContext);

        CScreenManager.getInstance().init(instance, _oWebView, _oBannerContainer);

        CAdsManager.getInstance().init(instance, _oContext, _oBannerContainer);

        CCommunicatorManager.getInstance().init();

        CPlayService.getInstance().init(instance, _oContext);

        CLogManager.getInstance().showLog("main_activity_log", "GDRP_LIBRARY_ACTIVE");

        CGDPRManager.getInstance().init(instance);
    }

    public void onResume() {
        super.onResume();

        // Re-applied on every resume, not just at start-up.
        CScreenManager.getInstance().showNavBar(false);

        CPlayService.getInstance().signInSilently();
    }

    public void onAttachedToWindow() {

        super.onAttachedToWindow();

        // Runs once the window is attached, which is after the content view has been set in
        // onCreate.
        CScreenManager.getInstance().setSafeArea();
    }

    public static CTLMainActivity getInstance() {
        return instance;
    }

    /**
     * oSaveData must be a String or null, or the cast below throws ClassCastException.
     */
    public JSONObject getInitGameData(Object oSaveData)
    {
        final boolean bAdsFreePurchased = CPurchaseManager.getInstance().userRemovedAds();
        // A null result leaves purchase_info as an empty string rather than a JSON text.
        final HashMap<String, Object> hashPurchaseInfo = CPurchaseManager.getInstance().getPurchaseInfo();

        String szPurchaseInfo = "";

        if(hashPurchaseInfo != null)
            szPurchaseInfo = ctl_utils.createJSON(hashPurchaseInfo).toString();

        final String szUserName = CPlayService.getInstance().getUserName();

        final String szSaveGameData = (String) oSaveData;

        // The anonymous map initializer below may only capture effectively final locals, and
        // szPurchaseInfo is reassigned, so it is copied here.
        final String szFinalPurchaseInfo = szPurchaseInfo;

        // The double-brace form builds an anonymous HashMap subclass whose initializer fills the
        // keys that the page receives.
        HashMap<String, Object> hashInitData = new HashMap<String, Object>() {
            {
                put("ads_free_purchased", bAdsFreePurchased);
                put("version", BuildConfig.VERSION_NAME);
                put("invite_link", "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID);
                put("fullscreen_active", false);
                put("save_data", szSaveGameData);
                put("username", szUserName);
                put("purchase_info", szFinalPurchaseInfo);
            }
        };

        return ctl_utils.createJSON(hashInitData);
    }

    public void initData()
    {
        // The listener runs only when the saved game arrives, so the app data and ad state are set
        // later, not during this call.
        CPlayService.getInstance().getSavedGame(new ICustomEventListener() {
            @Override
            public void call(Object oSaveGameData) {

                JSONObject oInitData = getInitGameData(oSaveGameData);

                CCommunicatorManager.getInstance().sendAppData(oInitData);

                // Ads removed by purchase take precedence; only otherwise does SHOW_BANNER choose
                // between showing and hiding the banner.
                if(CPurchaseManager.getInstance().userRemovedAds())
                    CAdsManager.getInstance().removeAds();
                else {
                    if(settings.SHOW_BANNER)
                        CAdsManager.getInstance().enableBanner();
                    else
                        CAdsManager.getInstance().disableBanner();
                }
            }
        });

    }

    public void loadADS()
    {
        CAdsManager.getInstance().loadADS();
    }

    public void sendMessage(final String szAction, final String szJSONData) {

        // The script is queued on the UI thread, so this can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // szAction is put between single quotes and szJSONData is inserted raw, so the
                // latter must be a valid JavaScript expression; sendMessage("save", "{\"a\":1}")
                // runs externalToGameReceiveMessage('save',{"a":1}).
                _oWebView
                        .evaluateJavascript(
                                "externalToGameReceiveMessage('" + szAction + "',"
                                        + szJSONData + ")", null);
            }
        });
    }

    public void receiveMessage(String szMessage) {
        CCommunicatorManager.getInstance().manageMessage(szMessage);
    }

    public void openExternalURL(String szUrl) {
        Uri webpage = Uri.parse(szUrl);
        startActivity(new Intent(Intent.ACTION_VIEW, webpage));
    }

    public String getSystemLanguage() {
        return szLang;
    }



    public void closeApp() {
        // Ends the whole process with status 0 instead of finishing only the activity.
        System.exit(0);
    }

    public void initSettings() {
    }

    public void initAchievementsID() {
    }

    public void initLeaderboardsID() {
    }

    public void initPurchasingsInfo() {
    }
}
