/*
 * Serves each request the WebView makes by passing its URL to the asset loader, so the page and
 * its scripts load from the app's bundled files.
 */
package application.ctl_1_16.utils.webview_plugin;

import android.app.Activity;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.webkit.WebViewAssetLoader;

/**
 * Answers the page's requests from the bundled files through the asset loader.
 */
public class MyWebViewClient extends WebViewClient {
    Activity _oActivity;
    WebViewAssetLoader _oAssetLoader;

    public MyWebViewClient (Activity oActivity, WebViewAssetLoader oAssetLoader) {
        _oActivity = oActivity;
        _oAssetLoader = oAssetLoader;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest (WebView view, WebResourceRequest request) {
        // The loader gives null for another host or a missing file, and a null here lets the
        // WebView fetch that URL itself.
        return _oAssetLoader.shouldInterceptRequest(request.getUrl());
    }
}
