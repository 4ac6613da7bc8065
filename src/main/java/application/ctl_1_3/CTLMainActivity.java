/*
 * Hosts the game as a web page in a full-screen WebView and starts the native managers around it.
 * onCreate loads the bundled index.html through WebViewAssetLoader, exposes a JavaScript bridge
 * named "Android", then initializes the data, OneSignal (only when an app id is set), purchase,
 * screen, ads and communicator managers in that order. Messages go to the page through sendMessage
 * and come back through receiveMessage into the communicator.
 */
package application.ctl_1_3;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.webkit.WebViewAssetLoader;

import application.ctl_1_3.ads.CAdsManager;
import application.ctl_1_3.screen.CScreenManager;
import application.ctl_1_3.utils.CLogManager;
import application.ctl_1_3.utils.webview_plugin.MyWebViewClient;
import application.ctl_1_3.utils.webview_plugin.WebAppInterface;

import com.braratra.application.BuildConfig;
import com.braratra.application.R;

import java.util.Locale;

public class CTLMainActivity extends AppCompatActivity {
    private static CTLMainActivity instance;
    WebView _oWebView;
    FrameLayout _oBannerContainer;
    Context _oContext;

    String szLang = "en";
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Stored before any manager starts, so getInstance returns this activity to them.
        instance = this;

        //------- application vars

        _oContext = this;

        // get the real lang when changed ( Build.VERSION >= 21 )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop szLang stays "en"; otherwise it is a tag such as "it-IT".
            szLang = Locale.getDefault().toLanguageTag();
        }

        //------- fullscreen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to come before setContentView; the flag hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        initSettings();

        //------- Web View
        _oWebView = findViewById(R.id.webview);
		// The loader answers requests to the appassets.androidplatform.net host, so the URL loaded
		// below resolves to assets/game/index.html inside the app.
		final WebViewAssetLoader oAssetLoader = new WebViewAssetLoader.Builder()
			  .addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(this)) // serves the asset folder under /assets/
			  .addPathHandler("/res/", new WebViewAssetLoader.ResourcesPathHandler(this)) // serves the res folder under /res/
			  .build();

        MyWebViewClient client = new MyWebViewClient( this , oAssetLoader );
        _oWebView.setWebViewClient(client);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          // Remote debugging of page content is on only in debug builds.
          WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG); // FOR DEBUG
        }

        // Page scripts reach the WebAppInterface methods as window.Android.
        _oWebView.addJavascriptInterface(new WebAppInterface( this), "Android");

        _oWebView.loadUrl("https://appassets.androidplatform.net/assets/game/index.html" );

        WebSettings oWebSettings = _oWebView.getSettings();
        oWebSettings.setDomStorageEnabled(true);
        oWebSettings.setJavaScriptEnabled(true);

        CLogManager.getInstance().showLog( "main_activity_log" , "webViewLoaded" );

        //------- Banners
        _oBannerContainer = findViewById(R.id.framelayout);

        //------- components
        CDataManager.getInstance().init( instance );

        if( settings.ONE_SIGNAL_APP_ID != "" )COneSignalManager.getInstance().init( _oContext);

        CPurchaseManager.getInstance().init( instance , _oContext);
        CScreenManager.getInstance().init( instance , _oWebView , _oBannerContainer );
        CAdsManager.getInstance().init( instance, _oContext , _oBannerContainer );

        CCommunicatorManager.getInstance().init();
    }

    // --- RESUME LISTENER ------------------------------------------------------------------------------------------

    @Override
    public void onResume() {
		super.onResume();
		CScreenManager.getInstance().showNavBar(false);
	}

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        CScreenManager.getInstance().setSafeArea();
    }

    // --------------------------------------------------------------------------------------------------------------

    public static CTLMainActivity getInstance() {
      return instance;
    }

    public void sendMessage( final String szAction , String szJSONData ){
        // evaluateJavascript has to run on the UI thread, so calls from other threads are posted
        // there. szAction is quoted but szJSONData is inserted as a raw expression:
        // sendMessage("buy", "{\"ok\":true}") runs
        // externalToGameReceiveMessage('buy',{"ok":true}).
        this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            _oWebView.evaluateJavascript( "externalToGameReceiveMessage('" + szAction + "'," + szJSONData + ")" , null );
          }
        });
    }

    // -----------------//
    public void receiveMessage(String szMessage ){
        CCommunicatorManager.getInstance().manageMessage(szMessage);
    }

    //
    public void openExternalURL( String szURL ) {
        Uri webpage = Uri.parse(szURL);
        // Opens the URL in whichever app handles ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        startActivity(intent);
    }

    public String getSystemLanguage(){
        return szLang;
    }

    public void closeApp(){
        // Ends the whole process, not only this activity.
        System.exit(0);
    }

    // CUSTOMS --------------------------------------
    public void initSettings(){
	    
       }
}
