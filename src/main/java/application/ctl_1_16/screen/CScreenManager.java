/*
 * Keeps the activity, WebView and banner container given by init and answers the game's screen
 * queries. It sets and reports the requested orientation, reads the cutout's safe insets, returns
 * the real display metrics and the banner height in pixels, and shows or hides the navigation bar.
 * Changes to the window are posted to the UI thread. getSafeArea returns all zeros until
 * setSafeArea has run.
 */
package application.ctl_1_16.screen;

import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.WebView;
import android.widget.FrameLayout;

import application.ctl_1_16.CTLMainActivity;
import application.ctl_1_16.utils.CLogManager;

import com.google.android.gms.ads.AdSize;

/**
 * Orientation, safe area, screen size and navigation bar of the game's activity.
 */
public class CScreenManager {
    /**
     * Created on the first getInstance call; the private constructor keeps this the only instance.
     */
    private static CScreenManager instance;
    public static CScreenManager getInstance () {
        if (instance == null) {
            instance = new CScreenManager ();
        }
        return instance;
    }

    CTLMainActivity _oActivity;
    WebView _oWebView;
    FrameLayout _oBannerContainer;

    /**
     * Null until setOrientation accepts a value; after that getCurOrientation returns it without
     * asking the activity.
     */
    Integer _iCurOrientation = null;
    /**
     * Starts with every inset 0; each setSafeArea call replaces it.
     */
    Rect _rectSafeArea = new Rect();

    public void init (CTLMainActivity oActivity, WebView oWebView, FrameLayout oBannerContainer) {
        _oActivity = oActivity;
        _oWebView = oWebView;
        _oBannerContainer = oBannerContainer;
    }

    /**
     * "portrait" or "landscape"; any other value changes nothing.
     */
    public void setOrientation (String szOrientation) {
        final int iOrientation;
        if ("portrait".equals(szOrientation)) {
            iOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if ("landscape".equals(szOrientation)) {
            iOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            CLogManager.getInstance().showLog("screen_log", "Unknown orientation: " + szOrientation);
            return;
        }
        // Stored before the post, so getCurOrientation reports the new value even before the UI
        // thread applies it.
        _iCurOrientation = iOrientation;

        _oActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _oActivity.setRequestedOrientation(iOrientation);
            }
        });
    }

    public int getCurOrientation () {
        if (_iCurOrientation == null) {
            // Falls back to the orientation the activity currently requests.
            return _oActivity.getRequestedOrientation();
        }
        return _iCurOrientation;
    }

    /**
     * Reads the display cutout's safe insets; all zero without a cutout or insets.
     */
    public void setSafeArea () {
        Rect rectSafeArea = new Rect();
        // Display cutouts exist from Android 9 on.
        WindowInsets oInsets = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                ? _oActivity.getWindow().getDecorView().getRootWindowInsets() : null;
        // Root insets are null while the decor view is not attached, and the safe area then stays
        // all zero.
        if (oInsets != null) {
            DisplayCutout oCutout = oInsets.getDisplayCutout();
            if (oCutout != null) {
                rectSafeArea.set(oCutout.getSafeInsetLeft(), oCutout.getSafeInsetTop(),
                        oCutout.getSafeInsetRight(), oCutout.getSafeInsetBottom());
            }
        }
        // A new Rect replaces the old one, so a Rect returned earlier by getSafeArea keeps the old
        // values.
        _rectSafeArea = rectSafeArea;
        CLogManager.getInstance().showLog("screen_log", "Safe area: " + _rectSafeArea);
    }

    public Rect getSafeArea () {
        return _rectSafeArea;
    }

    public DisplayMetrics getMetrics () {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics gives the full display size, without subtracting the system bars.
        _oActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    public float getBannerPixelHeight () {
        // AdSize.BANNER is 50 dp high, converted for this activity's density; at density 2.0 that
        // is 100 px.
        return AdSize.BANNER.getHeightInPixels(_oActivity);
    }

    /**
     * false hides the navigation bar in sticky immersive mode; true shows it again.
     */
    public void showNavBar (final boolean bShow) {
        _oActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View oDecorView = _oActivity.getWindow().getDecorView();
                if (bShow) {
                    // Clears both flags, so the navigation bar shows again.
                    oDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                } else {
                    // In sticky immersive mode, a swipe from the edge brings the bars back for a
                    // moment, and then they hide again.
                    oDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });
    }

    private CScreenManager () {
    }
}
