package application.ctl_1_16.utils.webview_plugin;

import android.webkit.JavascriptInterface;

import application.ctl_1_16.CTLMainActivity;

/**
 * The page's "Android" object. The WebView calls it on its own thread, not the UI thread.
 */
public class WebAppInterface {
    CTLMainActivity _oActivity;

    public WebAppInterface (CTLMainActivity oActivity) {
        _oActivity = oActivity;
    }

    @JavascriptInterface
    public void receiveMessage (String szMessage) {
        _oActivity.receiveMessage(szMessage);
    }
}
